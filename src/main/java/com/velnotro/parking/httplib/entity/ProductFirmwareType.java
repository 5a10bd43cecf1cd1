/*
 * Describes one firmware type of a product (id, product id, serial number, description) and makes
 * it Parcelable. The writer and the Parcel constructor move the four fields in the same order.
 * serialNumber is a boxed Integer, so it is sent with writeValue and readValue so that a null
 * value survives the trip.
 */
package com.velnotro.parking.httplib.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductFirmwareType implements Parcelable {

    private String id;
    private String productId;
    /**
     * Boxed, so it may be null. That is why it does not use writeInt and readInt.
     */
    private Integer serialNumber;
    private String desct;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public Integer getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(Integer serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getDesct() {
        return desct;
    }

    public void setDesct(String desct) {
        this.desct = desct;
    }

    @Override
    public String toString() {
        return "ProductFirmwareType{" +
                "id='" + id + '\'' +
                ", productI='" + productId + '\'' +
                ", serialNumber=" + serialNumber +
                ", desct='" + desct + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.productId);
        // writeValue records a type tag before the number, so null is encoded too.
        dest.writeValue(this.serialNumber);
        dest.writeString(this.desct);
    }

    /**
     * Empty constructor so the object can be created and then filled through setters.
     */
    public ProductFirmwareType() {
    }

    protected ProductFirmwareType(Parcel in) {
        this.id = in.readString();
        this.productId = in.readString();
        // readValue uses the tag written by writeValue and returns null if null was written. The
        // cast is safe for either case.
        this.serialNumber = (Integer) in.readValue(Integer.class.getClassLoader());
        this.desct = in.readString();
    }

    public static final Creator<ProductFirmwareType> CREATOR = new Creator<ProductFirmwareType>() {
        @Override
        public ProductFirmwareType createFromParcel(Parcel source) {
            return new ProductFirmwareType(source);
        }

        @Override
        public ProductFirmwareType[] newArray(int size) {
            return new ProductFirmwareType[size];
        }
    };
}
