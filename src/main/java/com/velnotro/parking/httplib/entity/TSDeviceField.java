/*
 * Holds a device's status values, including online, signal and position, as a mutable bean that
 * can travel inside a Parcel. TSDevice embeds one through writeParcelable and readParcelable, and
 * TSDevice.setOnline also writes online here, so the two online values agree only when changed
 * through that method.
 */
package com.velnotro.parking.httplib.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描 述:TS Device Field
 */
public class TSDeviceField implements Parcelable {

    /**
     * 在线状态
     */
    private int online;
    private int resetFlag;
    /**
     * 信号值
     */
    private int signal;
    /**
     * 经度
     */
    private double longitude;
    /**
     * 纬度
     */
    private double latitude;
    /**
     * 电量
     */
    private String electricity;

    /**
     * Numbers start at 0, both coordinates at 0.0 and electricity at null, which writeString and
     * readString carry as null.
     */
    public TSDeviceField() {
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getResetFlag() {
        return resetFlag;
    }

    public void setResetFlag(int resetFlag) {
        this.resetFlag = resetFlag;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getElectricity() {
        return electricity;
    }

    public void setElectricity(String electricity) {
        this.electricity = electricity;
    }

    /**
     * Order online, resetFlag, signal, longitude, latitude, electricity must match writeToParcel.
     * longitude and latitude go through readDouble, so changing either field type means changing
     * both sides.
     */
    protected TSDeviceField(Parcel in) {
        this.online = in.readInt();
        this.resetFlag = in.readInt();
        this.signal = in.readInt();
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
        this.electricity = in.readString();
    }

    /**
     * TSDevice reaches this through readParcelable with this class's loader; Android finds it by
     * the name CREATOR.
     */
    public static final Creator<TSDeviceField> CREATOR = new Creator<TSDeviceField>() {
        @Override
        public TSDeviceField createFromParcel(Parcel in) {
            return new TSDeviceField(in);
        }

        @Override
        public TSDeviceField[] newArray(int size) {
            return new TSDeviceField[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.online);
        dest.writeInt(this.resetFlag);
        dest.writeInt(this.signal);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
        dest.writeString(this.electricity);
    }

    /**
     * Refills this existing instance in place, in the same order as the Parcel constructor, so it
     * must stay in step with writeToParcel as well.
     */
    public void readFromParcel(Parcel source) {
        this.online = source.readInt();
        this.resetFlag = source.readInt();
        this.signal = source.readInt();
        this.longitude = source.readDouble();
        this.latitude = source.readDouble();
        this.electricity = source.readString();
    }
}
