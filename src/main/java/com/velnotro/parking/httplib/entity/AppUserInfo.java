/*
 * Holds a user's profile: birthday, sex, address, avatar URL, height in metres, weight in
 * kilograms, personal signature and phone number. It can be passed between Android components as a
 * Parcelable. writeToParcel writes the eight fields in a fixed order. The Parcel constructor used
 * by CREATOR and readFromParcel read them back in that same order. Adding, removing or reordering
 * a field means changing all three places together, or later values are read into the wrong
 * fields.
 */
package com.velnotro.parking.httplib.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * app端用户个人信息
 */
public class AppUserInfo implements Parcelable {

    /**
     * 生日
     */
    private String birthday;

    /**
     * 性别
     */
    private int sex;

    /**
     * 地址
     */
    private String address;

    /**
     * 头像
     */
    private String headImgUrl;

    /**
     * 身高(m)
     */
    private float height;

    /**
     * 体重(kg)
     */
    private float weight;

    /**
     * 个性签名
     */
    private String personalizedSignature;

    /**
     * 手机号码
     */
    private String telephone;

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * sex is an int code. It is 0 when it was never set.
     */
    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    /**
     * height and weight are primitive floats, so an unset value reads as 0.0 rather than null.
     */
    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public String getPersonalizedSignature() {
        return personalizedSignature;
    }

    public void setPersonalizedSignature(String personalizedSignature) {
        this.personalizedSignature = personalizedSignature;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    @Override
    public String toString() {
        // Prints every field, including the phone number and address, with string fields in
        // quotes.
        return "AppUserInfo{" +
                "birthday='" + birthday + '\'' +
                ", sex=" + sex +
                ", address='" + address + '\'' +
                ", headImgUrl='" + headImgUrl + '\'' +
                ", height=" + height +
                ", weight=" + weight +
                ", personalizedSignature='" + personalizedSignature + '\'' +
                ", telephone='" + telephone + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // String fields go through writeString and may be null. The two floats and the int are
        // written as raw values.
        dest.writeString(this.birthday);
        dest.writeInt(this.sex);
        dest.writeString(this.address);
        dest.writeString(this.headImgUrl);
        dest.writeFloat(this.height);
        dest.writeFloat(this.weight);
        dest.writeString(this.personalizedSignature);
        dest.writeString(this.telephone);
    }

    /**
     * Refills an existing instance from a parcel and must read in the same order as writeToParcel
     * and the Parcel constructor.
     */
    public void readFromParcel(Parcel source) {
        this.birthday = source.readString();
        this.sex = source.readInt();
        this.address = source.readString();
        this.headImgUrl = source.readString();
        this.height = source.readFloat();
        this.weight = source.readFloat();
        this.personalizedSignature = source.readString();
        this.telephone = source.readString();
    }

    public AppUserInfo() {
    }

    /**
     * Protected so that outside the class and its package, parcel decoding goes through CREATOR.
     */
    protected AppUserInfo(Parcel in) {
        this.birthday = in.readString();
        this.sex = in.readInt();
        this.address = in.readString();
        this.headImgUrl = in.readString();
        this.height = in.readFloat();
        this.weight = in.readFloat();
        this.personalizedSignature = in.readString();
        this.telephone = in.readString();
    }

    /**
     * The Android Parcelable mechanism looks up this public static field by the name CREATOR to
     * rebuild instances and arrays.
     */
    public static final Parcelable.Creator<AppUserInfo> CREATOR = new Parcelable.Creator<AppUserInfo>() {
        @Override
        public AppUserInfo createFromParcel(Parcel source) {
            return new AppUserInfo(source);
        }

        @Override
        public AppUserInfo[] newArray(int size) {
            return new AppUserInfo[size];
        }
    };
}
