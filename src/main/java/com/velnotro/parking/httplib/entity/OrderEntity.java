/*
 * Holds one row of an order list as a read-only record, filled through reflection because it has
 * no setters or constructors. It carries a trade time and an id that the detail record lacks, and
 * none of its getters derives or checks a value.
 */
package com.velnotro.parking.httplib.entity;

/**
 * 订单（收费/违停/逃费列表行）；金额单位为分，时长单位为秒
 */
public class OrderEntity {
    private String id;
    private String parkingNumber;
    private String plateNo;
    private int plateColor;
    private String placementTime;
    private String endTime;
    private String tradeTime;
    /**
     * A primitive, so a missing duration reads as 0 and cannot be told apart from a real zero.
     */
    private int parkingDuration;
    private int payableAmount;
    private int actualAmount;
    /**
     * The order status is a raw int code and is not interpreted here.
     */
    private int orderStatus;

    public String getId() {
        return id;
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

    public String getTradeTime() {
        return tradeTime;
    }

    public int getParkingDuration() {
        return parkingDuration;
    }

    public int getPayableAmount() {
        return payableAmount;
    }

    public int getActualAmount() {
        return actualAmount;
    }

    public int getOrderStatus() {
        return orderStatus;
    }
}
