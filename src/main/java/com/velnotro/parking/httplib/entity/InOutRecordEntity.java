/*
 * Read-only record of one passage at a parking number: a direction code and its time as text; only
 * getters exist.
 */
package com.velnotro.parking.httplib.entity;

/**
 * 进出记录；inoutType 0 为出场
 */
public class InOutRecordEntity {
    private String parkingNumber;
    private int inoutType;
    private String inoutTime;

    public String getParkingNumber() {
        return parkingNumber;
    }

    public int getInoutType() {
        return inoutType;
    }

    public String getInoutTime() {
        return inoutTime;
    }
}
