/*
 * Read-only pair of a protocol type code and its URL, filled reflectively.
 */
package com.velnotro.parking.httplib.entity;

/**
 * 用户协议/隐私政策
 */
public class TSProtocol {
    private int type;
    private String url;

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
