/*
 * Read-only list row for one message with id, title, type code, creation time and read flag; an
 * unfilled readFlag is 0, so it reads as unread.
 */
package com.velnotro.parking.httplib.entity;

/**
 * 消息列表行；readFlag 0 为未读
 */
public class MessageEntity {
    private String id;
    private String messageTitle;
    private int messageType;
    private String createTime;
    private int readFlag;

    public String getId() {
        return id;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getReadFlag() {
        return readFlag;
    }
}
