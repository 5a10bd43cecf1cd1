/*
 * Holds a parking lot's statistics as read-only counters plus a list of URLs. The fields are
 * filled through reflection, and the getters hand back stored values without computing anything.
 */
package com.velnotro.parking.httplib.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 车场统计详情
 */
public class ParkingLotDetailEntity {
    private String parkingName;
    private String detailedAddress;
    /**
     * No code here ties totalNum to the per-state counters, so their sum need not equal it.
     */
    private int totalNum;
    private int freeNum;
    private int occupyNum;
    private int illegalNum;
    private int fleeNum;
    private int notEnteringNum;
    private int lowPowerNum;
    private int offLineNum;
    private int malfunctionNum;
    private int abnormalNum;
    /**
     * Starts as an empty list, so callers get an empty list rather than null when nothing has set
     * it.
     */
    private List<String> urlList = new ArrayList<>();

    public String getParkingName() {
        return parkingName;
    }

    public String getDetailedAddress() {
        return detailedAddress;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public int getFreeNum() {
        return freeNum;
    }

    public int getOccupyNum() {
        return occupyNum;
    }

    public int getIllegalNum() {
        return illegalNum;
    }

    public int getFleeNum() {
        return fleeNum;
    }

    public int getNotEnteringNum() {
        return notEnteringNum;
    }

    public int getLowPowerNum() {
        return lowPowerNum;
    }

    public int getOffLineNum() {
        return offLineNum;
    }

    public int getMalfunctionNum() {
        return malfunctionNum;
    }

    public int getAbnormalNum() {
        return abnormalNum;
    }

    /**
     * Returns the live list, so any change a caller makes to it changes this entity.
     */
    public List<String> getUrlList() {
        return urlList;
    }
}
