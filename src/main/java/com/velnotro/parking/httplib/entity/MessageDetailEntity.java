/*
 * Read-only detail of one message: title, body, creation time as text, a numeric type code and the
 * parking name, number and sn it concerns. Only getters exist.
 */
package com.velnotro.parking.httplib.entity;

/**
 * 消息详情
 */
public class MessageDetailEntity {
    private String messageTitle;
    private String createTime;
    private int messageType;
    private String parkingName;
    private String parkingNumber;
    private String sn;
    private String messageBody;

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getParkingName() {
        return parkingName;
    }

    public String getParkingNumber() {
        return parkingNumber;
    }

    public String getSn() {
        return sn;
    }

    public String getMessageBody() {
        return messageBody;
    }
}
