/*
 * Mutable holder for a plate recognition result: plate number, numeric colour code and two photo
 * URLs. Each setter stores its value unchecked, so nulls and any colour code pass through.
 */
package com.velnotro.parking.httplib.entity;

/**
 * 车牌识别结果
 */
public class LicensePlateEntity {
    private String absoluteUrl;
    private String photoUrl;
    private String plateNo;
    private int plateColor;

    public String getAbsoluteUrl() {
        return absoluteUrl;
    }

    public void setAbsoluteUrl(String absoluteUrl) {
        this.absoluteUrl = absoluteUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }

    public int getPlateColor() {
        return plateColor;
    }

    public void setPlateColor(int plateColor) {
        this.plateColor = plateColor;
    }
}
