/*
 * Describes a parking lot so it can travel between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor write and read the fields in one fixed order, and the
 * boxed location fields go through writeValue/readValue so that a null survives the trip. The
 * nested Position type lives alongside it as a plain holder for a latitude and longitude pair.
 */
package com.velnotro.parking.httplib.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 车场；coordinate 为 Position 列表的 JSON，geofencingRadius 单位为米
 */
public class ParkingLotEntity implements Parcelable {
    private String id;
    private String parkingName;
    private String detailedAddress;
    private int notEnteringNum;
    private int lowPowerNum;
    private int offLineNum;
    private int abnormalNum;
    private int malfunctionNum;
    private String coordinate;
    /**
     * Two location pairs exist here: primitive parkingLatitude/parkingLongitude and boxed
     * latitude/longitude. Only the boxed pair can be null.
     */
    private double parkingLatitude;
    private double parkingLongitude;
    private Double latitude;
    private Double longitude;
    /**
     * Boxed so an unset radius stays null instead of 0.
     */
    private Float geofencingRadius;

    /**
     * Reads fields in exactly the order that writeToParcel writes them. Adding, removing or
     * reordering a field on only one side shifts every later read. For example, a string would be
     * read as an int. This is the class's only constructor, so outside subclasses, new instances
     * come from CREATOR or from reflection.
     */
    protected ParkingLotEntity(Parcel in) {
        id = in.readString();
        parkingName = in.readString();
        detailedAddress = in.readString();
        notEnteringNum = in.readInt();
        lowPowerNum = in.readInt();
        offLineNum = in.readInt();
        abnormalNum = in.readInt();
        malfunctionNum = in.readInt();
        coordinate = in.readString();
        parkingLatitude = in.readDouble();
        parkingLongitude = in.readDouble();
        // readValue returns whatever writeValue stored, including null, so the cast keeps an
        // absent coordinate null rather than forcing a 0.0 default.
        latitude = (Double) in.readValue(Double.class.getClassLoader());
        longitude = (Double) in.readValue(Double.class.getClassLoader());
        geofencingRadius = (Float) in.readValue(Float.class.getClassLoader());
    }

    /**
     * The order must mirror the Parcel constructor. The int counters and primitive doubles are
     * written raw, while the last three go through writeValue to carry null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(parkingName);
        dest.writeString(detailedAddress);
        dest.writeInt(notEnteringNum);
        dest.writeInt(lowPowerNum);
        dest.writeInt(offLineNum);
        dest.writeInt(abnormalNum);
        dest.writeInt(malfunctionNum);
        dest.writeString(coordinate);
        dest.writeDouble(parkingLatitude);
        dest.writeDouble(parkingLongitude);
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeValue(geofencingRadius);
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable machinery looks up this static field by name to rebuild instances, so it must
     * stay public, static and named CREATOR.
     */
    public static final Creator<ParkingLotEntity> CREATOR = new Creator<ParkingLotEntity>() {
        @Override
        public ParkingLotEntity createFromParcel(Parcel in) {
            return new ParkingLotEntity(in);
        }

        @Override
        public ParkingLotEntity[] newArray(int size) {
            return new ParkingLotEntity[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getParkingName() {
        return parkingName;
    }

    public String getDetailedAddress() {
        return detailedAddress;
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

    public int getAbnormalNum() {
        return abnormalNum;
    }

    public int getMalfunctionNum() {
        return malfunctionNum;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public double getParkingLatitude() {
        return parkingLatitude;
    }

    public double getParkingLongitude() {
        return parkingLongitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Float getGeofencingRadius() {
        return geofencingRadius;
    }

    /**
     * 车场围栏的一个顶点
     */
    public static class Position {
        /**
         * Position is not Parcelable and is not a field of the lot, so it never travels in the
         * lot's parcel.
         */
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
