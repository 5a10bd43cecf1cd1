/*
 * Holds a record that names a device, gateway and product together with software and hardware
 * version text and numbers, as a mutable Parcelable bean. TSDevice writes its list of these with
 * writeTypedList and rebuilds it with createTypedArrayList and CREATOR, so each element passes
 * through writeToParcel and the Parcel constructor here. Those two and readFromParcel share one
 * field order.
 */
package com.velnotro.parking.httplib.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描 述:TS Device Version
 */
public class TSDeviceVersion implements Parcelable {

    private String id;
    private String deviceId;
    private String gatewayUid;
    private String productId;
    /**
     * 固件类型
     */
    private int type;
    /**
     * softwareVersion and softwareVersionNum are set separately and nothing here derives one from
     * the other, so they can disagree if only one is set.
     */
    private String softwareVersion;
    /**
     * 软件版本号--原始数值
     */
    private int softwareVersionNum;
    /**
     * 硬件版本号
     */
    private String hardwareVersion;
    /**
     * The same holds for hardwareVersion and hardwareVersionNum.
     */
    private int hardwareVersionNum;
    private int classType;

    /**
     * All strings start null and all ints 0; writeString and readString carry a null string
     * through the parcel unchanged.
     */
    public TSDeviceVersion() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getGatewayUid() {
        return gatewayUid;
    }

    public void setGatewayUid(String gatewayUid) {
        this.gatewayUid = gatewayUid;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public int getSoftwareVersionNum() {
        return softwareVersionNum;
    }

    public void setSoftwareVersionNum(int softwareVersionNum) {
        this.softwareVersionNum = softwareVersionNum;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public int getHardwareVersionNum() {
        return hardwareVersionNum;
    }

    public void setHardwareVersionNum(int hardwareVersionNum) {
        this.hardwareVersionNum = hardwareVersionNum;
    }

    public int getClassType() {
        return classType;
    }

    public void setClassType(int classType) {
        this.classType = classType;
    }

    /**
     * The six strings and four ints are interleaved, so a read of the wrong kind shifts every
     * later field; keep the order of writeToParcel.
     */
    protected TSDeviceVersion(Parcel in) {
        this.id = in.readString();
        this.deviceId = in.readString();
        this.gatewayUid = in.readString();
        this.productId = in.readString();
        this.type = in.readInt();
        this.softwareVersion = in.readString();
        this.softwareVersionNum = in.readInt();
        this.hardwareVersion = in.readString();
        this.hardwareVersionNum = in.readInt();
        this.classType = in.readInt();
    }

    /**
     * createTypedArrayList in TSDevice calls createFromParcel once for each element of the list.
     */
    public static final Creator<TSDeviceVersion> CREATOR = new Creator<TSDeviceVersion>() {
        @Override
        public TSDeviceVersion createFromParcel(Parcel in) {
            return new TSDeviceVersion(in);
        }

        @Override
        public TSDeviceVersion[] newArray(int size) {
            return new TSDeviceVersion[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.deviceId);
        dest.writeString(this.gatewayUid);
        dest.writeString(this.productId);
        dest.writeInt(this.type);
        dest.writeString(this.softwareVersion);
        dest.writeInt(this.softwareVersionNum);
        dest.writeString(this.hardwareVersion);
        dest.writeInt(this.hardwareVersionNum);
        dest.writeInt(this.classType);
    }

    /**
     * Refills an existing instance in the same order, for callers that reuse one object instead of
     * going through CREATOR.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readString();
        this.deviceId = source.readString();
        this.gatewayUid = source.readString();
        this.productId = source.readString();
        this.type = source.readInt();
        this.softwareVersion = source.readString();
        this.softwareVersionNum = source.readInt();
        this.hardwareVersion = source.readString();
        this.hardwareVersionNum = source.readInt();
        this.classType = source.readInt();
    }
}
