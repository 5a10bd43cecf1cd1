/*
 * Holds the details carried by a QR share invitation: who is invited, the family name, the
 * product's id, code and MAC, and an int line type. The object is filled through setters and then
 * passed across Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * handle the seven fields in the same order, and CREATOR is how the platform rebuilds an instance
 * on the receiving side.
 */
package com.velnotro.parking.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * QR 分享的信息
 */
public class QRSharePayload implements Parcelable {
    /**
     * 被邀请人 id
     */
    private String inviteId;
    /**
     * 被邀请人名字
     */
    private String inviteName;
    /**
     * 受邀家庭名字
     */
    private String familyName;
    /**
     * 被邀请产品 id
     */
    private String productId;
    /**
     * 被邀请产品 款号
     */
    private String productCode;
    /**
     * 被邀请产品 MAC
     */
    private String mac;
    /**
     * 被邀请产品线路
     */
    private int lineType;

    public String getInviteId() {
        return inviteId;
    }

    public void setInviteId(String inviteId) {
        this.inviteId = inviteId;
    }

    public String getInviteName() {
        return inviteName;
    }

    public void setInviteName(String inviteName) {
        this.inviteName = inviteName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getLineType() {
        return lineType;
    }

    public void setLineType(int lineType) {
        this.lineType = lineType;
    }

    /**
     * Leaves every String field null and lineType at 0 until the setters are called; null strings
     * still parcel and come back as null.
     */
    public QRSharePayload() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order is six strings followed by one int, and the Parcel constructor reads
        // them back in that order; reordering only one side would put each value into the wrong
        // field.
        parcel.writeString(this.inviteId);
        parcel.writeString(this.inviteName);
        parcel.writeString(this.familyName);
        parcel.writeString(this.productId);
        parcel.writeString(this.productCode);
        parcel.writeString(this.mac);
        parcel.writeInt(this.lineType);
    }

    /**
     * Only reached through CREATOR.createFromParcel, and it consumes exactly what writeToParcel
     * wrote.
     */
    protected QRSharePayload(Parcel parcel) {
        this.inviteId = parcel.readString();
        this.inviteName = parcel.readString();
        this.familyName = parcel.readString();
        this.productId = parcel.readString();
        this.productCode = parcel.readString();
        this.mac = parcel.readString();
        this.lineType = parcel.readInt();
    }

    public static final Creator<QRSharePayload> CREATOR = new Creator<QRSharePayload>() {
        @Override
        public QRSharePayload createFromParcel(Parcel parcel) {
            return new QRSharePayload(parcel);
        }

        @Override
        public QRSharePayload[] newArray(int i) {
            // Returns an array of the requested length whose slots are all null.
            return new QRSharePayload[i];
        }
    };
}
