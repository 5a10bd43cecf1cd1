/*
 * Holds a flag byte, a local name, two byte arrays and one UUID, and copies them into and out of
 * an Android Parcel. writeToParcel, readFromParcel and the Parcel constructor all use the same
 * field order, and CREATOR rebuilds instances through that constructor.
 */
package com.soldaren.blelib.ble.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class ParsedUuid implements Parcelable {

    public byte flags;
    public byte[] manufacturer;
    public byte[] serviceData;
    public String localName;
    public UUID uuids;

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.flags);
        dest.writeString(this.localName);
        dest.writeByteArray(manufacturer);
        dest.writeByteArray(serviceData);
        dest.writeSerializable(this.uuids);
    }

    /**
     * Refills an existing instance in the same order as writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.flags = source.readByte();
        this.localName = source.readString();
        this.manufacturer = source.createByteArray();
        this.serviceData = source.createByteArray();
        this.uuids=(UUID)source.readSerializable();
    }

    public ParsedUuid() {
    }

    /**
     * Used by CREATOR; it repeats readFromParcel, so a field change belongs in both readers and in
     * writeToParcel.
     */
    protected ParsedUuid(Parcel in) {
        this.flags = in.readByte();
        this.localName = in.readString();
        this.manufacturer = in.createByteArray();
        this.serviceData = in.createByteArray();
        this.uuids=(UUID)in.readSerializable();
    }

    public static final Creator<ParsedUuid> CREATOR = new Creator<ParsedUuid>() {
        @Override
        public ParsedUuid createFromParcel(Parcel source) {
            return new ParsedUuid(source);
        }

        @Override
        public ParsedUuid[] newArray(int size) {
            return new ParsedUuid[size];
        }
    };
}
