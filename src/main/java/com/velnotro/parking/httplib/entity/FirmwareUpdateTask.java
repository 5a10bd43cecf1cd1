/*
 * Carries a firmware upgrade task through Android parcels. The task holds its IDs, start and end
 * versions, upgrade type and mode, product, package type, status, test MAC, creator and updater,
 * remark, range, package mode and a task index. writeToParcel, readFromParcel and the Parcel
 * constructor walk the fields in one fixed order. That order differs from the declaration order:
 * taskIndex comes last even though it is declared first. Integer fields go through writeValue and
 * readValue, which store a type tag with the value so that null comes back as null. range and
 * packageMode have no getters or setters in this class, so they get values only by reading a
 * parcel.
 */
package com.velnotro.parking.httplib.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 升级计划表
 */

public class FirmwareUpdateTask implements Parcelable {
    //任务索引
    private Integer taskIndex;

    //ID
    private String id;

    //升级包ID
    private String upgradePackageId;

    //开始升级包ID
    private String startPackageId;
    //升级开始版本
    private String startVersion;

    //升级开始版本号
    private Integer startVersionNo;

    //升级结束版本号
    private Integer endVersionNo;

    //升级类型
    private Integer upgradeType;

    //升级方式
    private Integer upgradeMode;

    //产品型号
    private String productId;

    //升级包类型
    private Integer packageType;

    //任务状态
    private Integer status;

    //测试mac
    private String testMac;

    //创建人
    private String createBy;

    //更新人
    private String updateBy;

    //欲升级版本号
    private String endVersion;

    //备注
    private String remark;

    //升级范围
    private Integer range;

    //升级包工作模式
    private Integer packageMode;

    /**
     * May return null, because taskIndex is an Integer that is never given a default.
     */
    public Integer getTaskIndex() {
        return taskIndex;
    }

    public void setTaskIndex(Integer taskIndex) {
        this.taskIndex = taskIndex;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUpgradePackageId() {
        return upgradePackageId;
    }

    public void setUpgradePackageId(String upgradePackageId) {
        this.upgradePackageId = upgradePackageId;
    }

    public String getStartPackageId() {
        return startPackageId;
    }

    public void setStartPackageId(String startPackageId) {
        this.startPackageId = startPackageId;
    }

    public String getStartVersion() {
        return startVersion;
    }

    public void setStartVersion(String startVersion) {
        this.startVersion = startVersion;
    }

    /**
     * The start and end version numbers are nullable Integers, kept apart from the string versions
     * startVersion and endVersion.
     */
    public Integer getStartVersionNo() {
        return startVersionNo;
    }

    public void setStartVersionNo(Integer startVersionNo) {
        this.startVersionNo = startVersionNo;
    }

    public Integer getEndVersionNo() {
        return endVersionNo;
    }

    public void setEndVersionNo(Integer endVersionNo) {
        this.endVersionNo = endVersionNo;
    }

    public Integer getUpgradeType() {
        return upgradeType;
    }

    public void setUpgradeType(Integer upgradeType) {
        this.upgradeType = upgradeType;
    }

    public Integer getUpgradeMode() {
        return upgradeMode;
    }

    public void setUpgradeMode(Integer upgradeMode) {
        this.upgradeMode = upgradeMode;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public Integer getPackageType() {
        return packageType;
    }

    public void setPackageType(Integer packageType) {
        this.packageType = packageType;
    }

    /**
     * status is a nullable Integer, so callers comparing it to an int should handle null before
     * unboxing.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getTestMac() {
        return testMac;
    }

    public void setTestMac(String testMac) {
        this.testMac = testMac;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public String getEndVersion() {
        return endVersion;
    }

    public void setEndVersion(String endVersion) {
        this.endVersion = endVersion;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Creates a task with every field null, to be filled by the setters or readFromParcel.
     */
    public FirmwareUpdateTask() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings are written with writeString and Integers with writeValue. The reader must use
        // the matching call at each position, or it reads the wrong bytes.
        dest.writeString(this.id);
        dest.writeString(this.upgradePackageId);
        dest.writeString(this.startPackageId);
        dest.writeString(this.startVersion);
        // writeValue records the value's type along with it, so a null Integer is written as a
        // null marker and read back as null.
        dest.writeValue(this.startVersionNo);
        dest.writeValue(this.endVersionNo);
        dest.writeValue(this.upgradeType);
        dest.writeValue(this.upgradeMode);
        dest.writeString(this.productId);
        dest.writeValue(this.packageType);
        dest.writeValue(this.status);
        dest.writeString(this.testMac);
        dest.writeString(this.createBy);
        dest.writeString(this.updateBy);
        dest.writeString(this.endVersion);
        dest.writeString(this.remark);
        // range, packageMode and taskIndex close the parcel, with taskIndex as the final value.
        dest.writeValue(this.range);
        dest.writeValue(this.packageMode);
        dest.writeValue(this.taskIndex);
    }

    /**
     * Refills an existing instance in the same order as the Parcel constructor. Keep the two
     * bodies identical whenever a field changes.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readString();
        this.upgradePackageId = source.readString();
        this.startPackageId = source.readString();
        this.startVersion = source.readString();
        // readValue returns Object, so each value is cast back to Integer. A value written as a
        // different type would fail this cast.
        this.startVersionNo = (Integer) source.readValue(Integer.class.getClassLoader());
        this.endVersionNo = (Integer) source.readValue(Integer.class.getClassLoader());
        this.upgradeType = (Integer) source.readValue(Integer.class.getClassLoader());
        this.upgradeMode = (Integer) source.readValue(Integer.class.getClassLoader());
        this.productId = source.readString();
        this.packageType = (Integer) source.readValue(Integer.class.getClassLoader());
        this.status = (Integer) source.readValue(Integer.class.getClassLoader());
        this.testMac = source.readString();
        this.createBy = source.readString();
        this.updateBy = source.readString();
        this.endVersion = source.readString();
        this.remark = source.readString();
        this.range = (Integer) source.readValue(Integer.class.getClassLoader());
        this.packageMode = (Integer) source.readValue(Integer.class.getClassLoader());
        // taskIndex is read last because writeToParcel writes it last.
        this.taskIndex = (Integer) source.readValue(Integer.class.getClassLoader());
    }

    /**
     * Rebuilds a task by reading the values in the same order writeToParcel wrote them. Protected,
     * so that outside the class and its package it is reached through CREATOR.
     */
    protected FirmwareUpdateTask(Parcel in) {
        this.id = in.readString();
        this.upgradePackageId = in.readString();
        this.startPackageId = in.readString();
        this.startVersion = in.readString();
        this.startVersionNo = (Integer) in.readValue(Integer.class.getClassLoader());
        this.endVersionNo = (Integer) in.readValue(Integer.class.getClassLoader());
        this.upgradeType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.upgradeMode = (Integer) in.readValue(Integer.class.getClassLoader());
        this.productId = in.readString();
        this.packageType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.testMac = in.readString();
        this.createBy = in.readString();
        this.updateBy = in.readString();
        this.endVersion = in.readString();
        this.remark = in.readString();
        this.range = (Integer) in.readValue(Integer.class.getClassLoader());
        this.packageMode = (Integer) in.readValue(Integer.class.getClassLoader());
        // This last read mirrors the final writeValue in writeToParcel.
        this.taskIndex = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * The Android Parcelable mechanism looks up this field by the name CREATOR to rebuild single
     * tasks and arrays of them.
     */
    public static final Parcelable.Creator<FirmwareUpdateTask> CREATOR = new Parcelable.Creator<FirmwareUpdateTask>() {
        @Override
        public FirmwareUpdateTask createFromParcel(Parcel source) {
            return new FirmwareUpdateTask(source);
        }

        @Override
        public FirmwareUpdateTask[] newArray(int size) {
            return new FirmwareUpdateTask[size];
        }
    };
}
