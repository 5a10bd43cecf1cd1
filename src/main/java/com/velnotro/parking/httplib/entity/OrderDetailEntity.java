/*
 * Holds one order's detail record in read-only form, with no setters or constructors. Code outside
 * the class can fill the private fields only through reflection, such as a JSON deserializer, and
 * callers then read them back through the getters.
 */
package com.velnotro.parking.httplib.entity;

/**
 * 违停/逃费订单详情；photoUrls 以逗号分隔
 */
public class OrderDetailEntity {
    /**
     * One string that holds every photo URL, so callers split it themselves. An absent value stays
     * null.
     */
    private String photoUrls;
    private int orderStatus;
    private String parkingName;
    private String parkingNumber;
    private String plateNo;
    private int plateColor;
    private String placementTime;
    private String endTime;
    /**
     * Boxed, unlike the int in OrderEntity, so a missing duration reads as null rather than 0.
     */
    private Integer parkingDuration;
    /**
     * Payable and actual amounts are separate fields, and nothing here requires them to be equal.
     */
    private int payableAmount;
    private int actualAmount;

    public String getPhotoUrls() {
        return photoUrls;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public String getParkingName() {
        return parkingName;
    }

    public String getParkingNumber() {
        return parkingNumber;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public int getPlateColor() {
        return plateColor;
    }

    public String getPlacementTime() {
        return placementTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public Integer getParkingDuration() {
        return parkingDuration;
    }

    public int getPayableAmount() {
        return payableAmount;
    }

    public int getActualAmount() {
        return actualAmount;
    }
}
