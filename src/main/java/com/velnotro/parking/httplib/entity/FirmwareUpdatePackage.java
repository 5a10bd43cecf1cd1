/*
 * Carries a firmware upgrade package record through Android parcels. The record holds its ID,
 * name, version number, hardware version, product and device IDs, package type, original file
 * name, file size, MD5, file path, planned upgrade time, remarks, creator, CRC and package mode.
 * writeToParcel and the Parcel constructor handle the fields in the same fixed order, and they
 * must stay in step. The three nullable Integer fields (versionNo, packageType and package_mode)
 * are written as a presence byte, followed by the int only when the value is present. This lets
 * null survive the round trip. All other fields are written directly, and null strings are handled
 * by writeString itself.
 */
package com.velnotro.parking.httplib.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  升级包文件
 */
public class FirmwareUpdatePackage implements Parcelable {

    /**
     * Builds an empty package whose fields are then filled through the setters. The Integer fields
     * stay null and fileSize stays 0.0.
     */
    public FirmwareUpdatePackage() {
    }

    /**
     * ID
     */
    private String id;

    /**
     * 名称
     */
    private String name;

    /**
     * 版本号
     */
    private Integer versionNo;

    /**
     * 硬件版本
     */
    private String hardware_version;

    /**
     * 产品型号ID
     */
    private String productId;

    /**
     * 需要升级的设备信息ID
     */
    private String deviceId;

    /**
     * 升级分类
     */
    private Integer packageType;

    /**
     * 升级包原始文件名称
     */
    private String originalFileName;

    /**
     * 升级包文件大小
     */
    private double fileSize;

    /**
     * 升级包文件md5
     */
    private String fileMd5;

    /**
     * 升级包文件路径
     */
    private String filePath;

    /**
     * 欲升级时间
     */
    private String upgradeTime;

    /**
     * 备注
     */
    private String remarks;

    /**
     * 创建人
     */
    private String createBy;

    /**
     * 升级包crc
     */
    private String crc;

    /**
     * 升级包工作模式
     */
    private Integer package_mode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * May return null, because versionNo is an Integer and the parcel format keeps its absence.
     */
    public Integer getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(Integer versionNo) {
        this.versionNo = versionNo;
    }

    public String getHardware_version() {
        return hardware_version;
    }

    public void setHardware_version(String hardware_version) {
        this.hardware_version = hardware_version;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * May return null for the same reason as versionNo.
     */
    public Integer getPackageType() {
        return packageType;
    }

    public void setPackageType(Integer packageType) {
        this.packageType = packageType;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    /**
     * fileSize is a primitive double, so it cannot be null and defaults to 0.0.
     */
    public double getFileSize() {
        return fileSize;
    }

    public void setFileSize(double fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUpgradeTime() {
        return upgradeTime;
    }

    public void setUpgradeTime(String upgradeTime) {
        this.upgradeTime = upgradeTime;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    /**
     * May return null, and the parcel carries it with the same presence byte as the other Integer
     * fields.
     */
    public Integer getPackage_mode() {
        return package_mode;
    }

    public void setPackage_mode(Integer package_mode) {
        this.package_mode = package_mode;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        // For example, versionNo 5 writes byte 1 followed by int 5. A null versionNo writes only
        // byte 0, so the reader must check the byte before reading an int.
        if (this.versionNo == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.versionNo);
        }
        dest.writeString(this.hardware_version);
        dest.writeString(this.productId);
        dest.writeString(this.deviceId);
        // packageType uses the same presence-byte layout as versionNo.
        if (this.packageType == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.packageType);
        }
        dest.writeString(this.originalFileName);
        // fileSize has no presence byte because a double primitive always has a value.
        dest.writeDouble(this.fileSize);
        dest.writeString(this.fileMd5);
        dest.writeString(this.filePath);
        dest.writeString(this.upgradeTime);
        dest.writeString(this.remarks);
        dest.writeString(this.createBy);
        dest.writeString(this.crc);
        // package_mode is the last value written, so it must also be the last value read in the
        // Parcel constructor.
        if (this.package_mode == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.package_mode);
        }
    }

    /**
     * Reads the values in exactly the order writeToParcel writes them. Any change in one order has
     * to be made in the other.
     */
    protected FirmwareUpdatePackage(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        // A 0 byte means the writer found null and wrote no int, so no int is read here.
        if (in.readByte() == 0) {
            this.versionNo = null;
        } else {
            this.versionNo = in.readInt();
        }
        this.hardware_version = in.readString();
        this.productId = in.readString();
        this.deviceId = in.readString();
        if (in.readByte() == 0) {
            this.packageType = null;
        } else {
            this.packageType = in.readInt();
        }
        this.originalFileName = in.readString();
        this.fileSize = in.readDouble();
        this.fileMd5 = in.readString();
        this.filePath = in.readString();
        this.upgradeTime = in.readString();
        this.remarks = in.readString();
        this.createBy = in.readString();
        this.crc = in.readString();
        // This last presence check mirrors the final block in writeToParcel.
        if (in.readByte() == 0) {
            this.package_mode = null;
        } else {
            this.package_mode = in.readInt();
        }
    }

    /**
     * The Android Parcelable mechanism finds this field by its name CREATOR to rebuild single
     * packages and arrays of them.
     */
    public static final Parcelable.Creator<FirmwareUpdatePackage> CREATOR = new Parcelable.Creator<FirmwareUpdatePackage>() {
        @Override
        public FirmwareUpdatePackage createFromParcel(Parcel source) {
            return new FirmwareUpdatePackage(source);
        }

        @Override
        public FirmwareUpdatePackage[] newArray(int size) {
            return new FirmwareUpdatePackage[size];
        }
    };
}
