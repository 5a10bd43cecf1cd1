/*
 * Plain data holder for one parking-lock device in list form: identity, flags, board status,
 * plate, parking time and battery. It has no Parcelable support, so it is filled and read only
 * through setters and getters. Several integer flags come with boolean helpers that compare them
 * against 1 or 0. Unlike the detail entity, plateColor here is a String and the battery value is
 * held in chargBattery.
 */
package com.velnotro.parking.httplib.entity;

public class ParkingLockEntity {

    /**
     * 设备Sn
     */
    private String sn;

    /**
     * id
     */
    private long parkingId;
    /**
     * 设备主键
     */
    private String deviceId;
    /**
     * 设备地址
     */
    private String extAddr;
    /**
     * 车位编号
     */
    private String parkingNumber;
    /**
     * app车锁mac地址
     */
    private String bleMac;
    /**
     * 在线标志(1：在线，0：离线)
     */
    private int online;
    /**
     * 空闲标志（1：空闲，0：占用）
     */
    private int leisureFlag;
    /**
     * 抓拍标志（0：未抓拍，1：已抓拍）
     */
    private int photoFlag;

    /**
     * abnormalFlag 地磁异常标志（0：正常，1：异常）
     * fleeFlag 逃费标志（0：正常，1：逃费）
     */
    private int abnormalFlag;
    /**
     * lowPowerFlag 低电量标志（0：正常，1：低电量）
     * chargBattery 电池电量（大于等于等于70%:最大, ＞50-70% ：好，＞30-50%：一般，＞10-30%：低，0-10%：极低)
     */
    private int lowPowerFlag;

    /**
     * 是否是上报
     */
    private boolean upReason = false;

    /**
     * Has no documented meaning beyond isMalfunction. It starts at 0, so isMalfunction is false
     * until a 1 is set.
     */
    private int malfunctionFlag = 0;


    /**
     * 桥梁板状态 : 0桥梁板锁止   1桥梁板开始   2过程中    3阻挡2次      4故障
     */
    private int boardStatus = 0;

    /**
     * 车牌号
     */
    private String plateNo;
    /**
     * 车牌颜色
     */
    private String plateColor;
    /**
     * 停放时间
     */
    private String placementTime;
    /**
     * 电量
     */
    private int chargBattery;
    /**
     * 停放时长
     */
    private int parkingDuration;

    /**
     * QR code text. It is stored as is and has no derived helper.
     */
    private String qrcode;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * Alias of getParkingId. Both read parkingId, and setId and setParkingId write the same field.
     */
    public long getId() {
        return parkingId;
    }

    public void setId(long id) {
        this.parkingId = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getExtAddr() {
        return extAddr;
    }

    public void setExtAddr(String extAddr) {
        this.extAddr = extAddr;
    }

    public String getParkingNumber() {
        return parkingNumber;
    }

    public void setParkingNumber(String parkingNumber) {
        this.parkingNumber = parkingNumber;
    }

    public String getBleMac() {
        return bleMac;
    }

    public void setBleMac(String bleMac) {
        this.bleMac = bleMac;
    }

    public long getParkingId() {
        return parkingId;
    }

    public void setParkingId(long parkingId) {
        this.parkingId = parkingId;
    }

    public int getOnline() {
        return online;
    }

    /**
     * True only for online == 1. The value 0 and any other value count as offline.
     */
    public boolean isOnline() {
        return online == 1;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getLeisureFlag() {
        return leisureFlag;
    }

    public void setLeisureFlag(int leisureFlag) {
        this.leisureFlag = leisureFlag;
    }

    public int getPhotoFlag() {
        return photoFlag;
    }

    public void setPhotoFlag(int photoFlag) {
        this.photoFlag = photoFlag;
    }

    public int getAbnormalFlag() {
        return abnormalFlag;
    }

    public void setAbnormalFlag(int abnormalFlag) {
        this.abnormalFlag = abnormalFlag;
    }

    public int getLowPowerFlag() {
        return lowPowerFlag;
    }

    public void setLowPowerFlag(int lowPowerFlag) {
        this.lowPowerFlag = lowPowerFlag;
    }

    public boolean isUpReason() {
        return upReason;
    }

    public void setUpReason(boolean upReason) {
        this.upReason = upReason;
    }

    public int getBoardStatus() {
        return boardStatus;
    }

    public void setBoardStatus(int boardStatus) {
        this.boardStatus = boardStatus;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }

    public String getPlateColor() {
        return plateColor;
    }

    public void setPlateColor(String plateColor) {
        this.plateColor = plateColor;
    }

    public String getPlacementTime() {
        return placementTime;
    }

    public void setPlacementTime(String placementTime) {
        this.placementTime = placementTime;
    }

    public int getChargBattery() {
        return chargBattery;
    }

    public void setChargBattery(int chargBattery) {
        this.chargBattery = chargBattery;
    }

    public int getParkingDuration() {
        return parkingDuration;
    }

    public void setParkingDuration(int parkingDuration) {
        this.parkingDuration = parkingDuration;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    /**
     * Returns true when leisureFlag is 0, which the field's encoding marks as occupied. A value of
     * 1 (free) gives false, so a true result means the spot is taken.
     */
    public boolean isLeisureFlag() {
        // 占用状态
        return leisureFlag == 0;
    }

    public void setMalfunctionFlag(int malfunctionFlag) {
        this.malfunctionFlag = malfunctionFlag;
    }

    public int getMalfunctionFlag() {
        return malfunctionFlag;
    }

    /**
     * True only when malfunctionFlag is exactly 1.
     */
    public boolean isMalfunction() {
        return malfunctionFlag == 1;
    }

    /**
     * True only when abnormalFlag is exactly 1. Other values, including unexpected ones, read as
     * normal.
     */
    public boolean isAbnormal() {
        return abnormalFlag == 1;
    }

    /**
     * Reads fleeFlag, which has no setter in this class. It stays 0, and this returns false,
     * unless the field is filled some other way.
     */
    public boolean isFlee() {
        return fleeFlag == 1;
    }

    /**
     * Escape flag, 0 normal and 1 escaped, as the abnormalFlag comment describes. isFlee is its
     * only accessor.
     */
    private int fleeFlag;
}
