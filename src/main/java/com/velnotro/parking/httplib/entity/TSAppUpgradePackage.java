/*
 * Describes an app upgrade package: version code and names, APK URL and MD5 string, upgrade type,
 * remark and issue time. It is Parcelable so it can be handed between Android components. The
 * Parcel constructor and writeToParcel move the nine fields in one shared order, and the getters
 * and setters only read and replace single fields. The only constructor takes a Parcel, so new
 * instances come from CREATOR rather than from calling new directly.
 */
package com.velnotro.parking.httplib.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TSAppUpgradePackage implements Parcelable {

    private String id;
    /**
     * Integer version code, kept apart from the string fields versionNumber and versionName. The
     * class does not compare it with anything.
     */
    private int versionCode;
    private String versionNumber;
    private String versionName;
    private String apkUrl;
    private String apkMd5;
    private int upgradeType;
    private String issueRemark;
    private String issueTime;

    /**
     * Reads nine values in the exact order writeToParcel writes them: id, versionCode,
     * versionNumber, versionName, apkUrl, apkMd5, upgradeType, issueRemark, issueTime.
     */
    protected TSAppUpgradePackage(Parcel in) {
        id = in.readString();
        versionCode = in.readInt();
        versionNumber = in.readString();
        versionName = in.readString();
        apkUrl = in.readString();
        apkMd5 = in.readString();
        upgradeType = in.readInt();
        issueRemark = in.readString();
        issueTime = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild the package from a Parcel. newArray only allocates an
     * empty array of the requested size.
     */
    public static final Creator<TSAppUpgradePackage> CREATOR = new Creator<TSAppUpgradePackage>() {
        @Override
        public TSAppUpgradePackage createFromParcel(Parcel in) {
            return new TSAppUpgradePackage(in);
        }

        @Override
        public TSAppUpgradePackage[] newArray(int size) {
            return new TSAppUpgradePackage[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getApkMd5() {
        return apkMd5;
    }

    public void setApkMd5(String apkMd5) {
        this.apkMd5 = apkMd5;
    }

    public int getUpgradeType() {
        return upgradeType;
    }

    public void setUpgradeType(int upgradeType) {
        this.upgradeType = upgradeType;
    }

    public String getIssueRemark() {
        return issueRemark;
    }

    public void setIssueRemark(String issueRemark) {
        this.issueRemark = issueRemark;
    }

    public String getIssueTime() {
        return issueTime;
    }

    public void setIssueTime(String issueTime) {
        this.issueTime = issueTime;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any new field must be written here and read in the constructor at the same position.
     * Otherwise every later value is read from the wrong place.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(versionCode);
        dest.writeString(versionNumber);
        dest.writeString(versionName);
        dest.writeString(apkUrl);
        dest.writeString(apkMd5);
        dest.writeInt(upgradeType);
        dest.writeString(issueRemark);
        dest.writeString(issueTime);
    }
}
