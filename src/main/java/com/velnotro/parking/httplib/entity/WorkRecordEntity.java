/*
 * Carries one sign-in/sign-out work record between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel handle the eight fields in the same order, with the duration boxed
 * through writeValue so a null is kept. Only the sign-in/out times and parking names have setters,
 * so callers can change those four on an existing record while the rest stay as received.
 */
package com.velnotro.parking.httplib.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 工作记录（签到/签退）；workDuration 单位为分钟
 */
public class WorkRecordEntity implements Parcelable {
    private String id;
    private String signDate;
    private String signInTime;
    private String signOutTime;
    private String signInParkingName;
    private String signOutParkingName;
    /**
     * Boxed so a record with no computed duration carries null, not 0.
     */
    private Integer workDuration;
    /**
     * Kept as a String, so no numeric parsing happens here.
     */
    private String warningCount;

    /**
     * The public no-arg constructor leaves every field null, so the setters are the only way code
     * here fills a new record.
     */
    public WorkRecordEntity() {
    }

    /**
     * The read order must match writeToParcel exactly, or each later string lands in the wrong
     * field.
     */
    protected WorkRecordEntity(Parcel in) {
        id = in.readString();
        signDate = in.readString();
        signInTime = in.readString();
        signOutTime = in.readString();
        signInParkingName = in.readString();
        signOutParkingName = in.readString();
        // readValue returns the boxed value or null, matching the writeValue call on the other
        // side.
        workDuration = (Integer) in.readValue(Integer.class.getClassLoader());
        warningCount = in.readString();
    }

    /**
     * workDuration is written with writeValue and the other fields with writeString, mirroring the
     * constructor's reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(signDate);
        dest.writeString(signInTime);
        dest.writeString(signOutTime);
        dest.writeString(signInParkingName);
        dest.writeString(signOutParkingName);
        dest.writeValue(workDuration);
        dest.writeString(warningCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WorkRecordEntity> CREATOR = new Creator<WorkRecordEntity>() {
        @Override
        public WorkRecordEntity createFromParcel(Parcel in) {
            return new WorkRecordEntity(in);
        }

        @Override
        public WorkRecordEntity[] newArray(int size) {
            return new WorkRecordEntity[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getSignDate() {
        return signDate;
    }

    public String getSignInTime() {
        return signInTime;
    }

    /**
     * Only these four fields are mutable. The id, date, duration and warning count cannot be
     * changed after creation.
     */
    public void setSignInTime(String signInTime) {
        this.signInTime = signInTime;
    }

    public String getSignOutTime() {
        return signOutTime;
    }

    public void setSignOutTime(String signOutTime) {
        this.signOutTime = signOutTime;
    }

    public String getSignInParkingName() {
        return signInParkingName;
    }

    public void setSignInParkingName(String signInParkingName) {
        this.signInParkingName = signInParkingName;
    }

    public String getSignOutParkingName() {
        return signOutParkingName;
    }

    public void setSignOutParkingName(String signOutParkingName) {
        this.signOutParkingName = signOutParkingName;
    }

    public Integer getWorkDuration() {
        return workDuration;
    }

    /**
     * Returned as the raw string, not a number.
     */
    public String getWarningCount() {
        return warningCount;
    }
}
