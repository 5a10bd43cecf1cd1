/*
 * Represents one selectable weekday entry as a position index, a display label and a selected
 * flag. It can travel in Bundles and Intents as a Parcelable, with the fields written and read in
 * a matching order.
 */
package com.velnotro.parking.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 星期设置实体
 */

public class WeekEntity implements Parcelable {

    private int index;

    private String week;

    /**
     * Starts as false, so an entry built with the no-arg constructor is unselected.
     */
    private boolean select = false;

    public WeekEntity() {
    }

    protected WeekEntity(Parcel in) {
        index = in.readInt();
        week = in.readString();
        // The boolean travels as a byte; any nonzero value reads back as true, so 1 gives true and
        // 0 gives false.
        select = in.readByte() != 0;
    }

    public static final Creator<WeekEntity> CREATOR = new Creator<WeekEntity>() {
        @Override
        public WeekEntity createFromParcel(Parcel in) {
            return new WeekEntity(in);
        }

        @Override
        public WeekEntity[] newArray(int size) {
            return new WeekEntity[size];
        }
    };

    public WeekEntity(int index, String week, boolean select) {
        this.index = index;
        this.week = week;
        this.select = select;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is int, String, then byte, which mirrors the Parcel constructor;
        // changing one side alone corrupts every field after the change.
        dest.writeInt(index);
        dest.writeString(week);
        dest.writeByte((byte) (select ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
