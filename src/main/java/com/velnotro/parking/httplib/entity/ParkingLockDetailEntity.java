/*
 * Holds the full detail record of one parking-lock device (identity, addresses, status flags,
 * location, battery, plate, board status) and lets Android pass it between components as a
 * Parcelable. writeToParcel and the Parcel constructor are mirror images: every field is written
 * and read back in one fixed order, including the nested FirmwareVersion and DevicePicture lists.
 * Those lists are each rebuilt through the nested type's own CREATOR. Apart from that, the class
 * is plain accessors, plus isOnline, which turns the integer online flag into a boolean.
 */
package com.velnotro.parking.httplib.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The framework builds instances through CREATOR. Other code fills or changes them through the
 * setters.
 */
public class ParkingLockDetailEntity implements Parcelable {

    /**
     * id
     */
    private long parkingId;
    /**
     * 设备主键
     */
    private String deviceId;
    /**
     * 设备地址
     */
    private String extAddr;
    /**
     * 车位编号
     */
    private String parkingNumber;
    /**
     * app车锁mac地址
     */
    private String bleMac;
    /**
     * 设备在线：1    不在线：0
     */
    private int online;
    /**
     * 是否空闲 : 1：空闲  0：占用
     */
    private int leisureFlag;
    /**
     * 抓拍标志位(0未抓拍 1已抓拍)
     */
    private int photoFlag;
    /**
     * 地磁异常标志(0正常 1异常)
     */
    private int normalFlag;
    /**
     * 省
     */
    private String province;
    /**
     * 城市
     */
    private String city;
    /**
     * 区
     */
    private String district;
    /**
     * 详细地址
     */
    private String detailedAddress;
    /**
     * 经度
     */
    private String longitude;
    /**
     * 纬度
     */
    private String latitude;
    /**
     * 电量
     */
    private int battery;
    /**
     * 二维码
     */
    private String qrcode;
    /**
     * 车牌号
     */
    private String plateNo;
    /**
     * 车牌号颜色
     */
    private int plateColor;
    /**
     * 上报原因
     */
    private boolean upReason = false;
    /**
     * 桥梁板状态 : 0桥梁板锁止   1桥梁板开始   2过程中    3阻挡2次      4故障
     */
    private int boardStatus = 0;

    /**
     * 设备固件版本
     */
    private List<FirmwareVersion> versionList;

    /**
     * Photos attached to the device. They travel in the parcel after versionList, so the two lists
     * must keep this relative order on both sides.
     */
    private List<DevicePicture> pictureList;


    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel data carries no field
     * names, so a swapped or missing read shifts every later value. For example, reading online
     * before bleMac would put the next string's bytes into an int.
     */
    protected ParkingLockDetailEntity(Parcel in) {
        parkingId = in.readLong();
        deviceId = in.readString();
        extAddr = in.readString();
        // sn is declared near the end of the class but travels fourth, between extAddr and
        // parkingNumber. This line and the matching write must stay in step.
        sn = in.readString();
        parkingNumber = in.readString();
        bleMac = in.readString();
        online = in.readInt();
        leisureFlag = in.readInt();
        photoFlag = in.readInt();
        normalFlag = in.readInt();
        province = in.readString();
        city = in.readString();
        district = in.readString();
        detailedAddress = in.readString();
        longitude = in.readString();
        latitude = in.readString();
        battery = in.readInt();
        qrcode = in.readString();
        plateNo = in.readString();
        plateColor = in.readInt();
        // The boolean is written as one byte. Any non-zero value reads back as true, and 0 reads
        // back as false.
        upReason = in.readByte() != 0;
        boardStatus = in.readInt();
        // A list written as null (stored as count -1) comes back as null, not as an empty list.
        // Callers of getVersionList and getPictureList must allow for both.
        versionList = in.createTypedArrayList(FirmwareVersion.CREATOR);
        pictureList = in.createTypedArrayList(DevicePicture.CREATOR);
    }


    /**
     * Writes each field in the same sequence the Parcel constructor reads. When adding a field,
     * append it at the same position in both methods.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(parkingId);
        dest.writeString(deviceId);
        dest.writeString(extAddr);
        dest.writeString(sn);
        dest.writeString(parkingNumber);
        dest.writeString(bleMac);
        dest.writeInt(online);
        dest.writeInt(leisureFlag);
        dest.writeInt(photoFlag);
        dest.writeInt(normalFlag);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(detailedAddress);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeInt(battery);
        dest.writeString(qrcode);
        dest.writeString(plateNo);
        dest.writeInt(plateColor);
        // Encodes upReason as 1 or 0, so the reader's != 0 test recovers it.
        dest.writeByte((byte) (upReason ? 1 : 0));
        dest.writeInt(boardStatus);
        // writeTypedList calls each FirmwareVersion's writeToParcel after a count. The
        // constructor's createTypedArrayList relies on that count.
        dest.writeTypedList(versionList);
        dest.writeTypedList(pictureList);
    }


    /**
     * Returns 0 because no field holds a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by the name CREATOR when unmarshalling. newArray only
     * allocates an empty array of the requested size.
     */
    public static final Creator<ParkingLockDetailEntity> CREATOR = new Creator<ParkingLockDetailEntity>() {
        @Override
        public ParkingLockDetailEntity createFromParcel(Parcel in) {
            return new ParkingLockDetailEntity(in);
        }

        @Override
        public ParkingLockDetailEntity[] newArray(int size) {
            return new ParkingLockDetailEntity[size];
        }
    };

    /**
     * getId and getParkingId, and setId and setParkingId, read and write the same parkingId field.
     * Whichever pair is used, the value is shared.
     */
    public long getId() {
        return parkingId;
    }

    public void setId(long id) {
        this.parkingId = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getExtAddr() {
        return extAddr;
    }

    public void setExtAddr(String extAddr) {
        this.extAddr = extAddr;
    }

    public String getParkingNumber() {
        return parkingNumber;
    }

    public void setParkingNumber(String parkingNumber) {
        this.parkingNumber = parkingNumber;
    }

    public String getBleMac() {
        return bleMac;
    }

    public void setBleMac(String bleMac) {
        this.bleMac = bleMac;
    }

    public long getParkingId() {
        return parkingId;
    }

    public void setParkingId(long parkingId) {
        this.parkingId = parkingId;
    }


    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDetailedAddress() {
        return detailedAddress;
    }

    public void setDetailedAddress(String detailedAddress) {
        this.detailedAddress = detailedAddress;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }

    public int getPlateColor() {
        return plateColor;
    }

    public void setPlateColor(int plateColor) {
        this.plateColor = plateColor;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getLeisureFlag() {
        return leisureFlag;
    }

    public void setLeisureFlag(int leisureFlag) {
        this.leisureFlag = leisureFlag;
    }

    public int getPhotoFlag() {
        return photoFlag;
    }

    public void setPhotoFlag(int photoFlag) {
        this.photoFlag = photoFlag;
    }

    public int getNormalFlag() {
        return normalFlag;
    }

    public void setNormalFlag(int normalFlag) {
        this.normalFlag = normalFlag;
    }

    public List<FirmwareVersion> getVersionList() {
        return versionList;
    }

    public void setVersionList(List<FirmwareVersion> versionList) {
        this.versionList = versionList;
    }

    public List<DevicePicture> getPictureList() {
        return pictureList;
    }

    public void setPictureList(List<DevicePicture> pictureList) {
        this.pictureList = pictureList;
    }

    /**
     * Returns the raw boolean stored in the field. It defaults to false until it is set or
     * unparcelled.
     */
    public boolean isUpReason() {
        return upReason;
    }

    public void setUpReason(boolean upReason) {
        this.upReason = upReason;
    }

    public int getBoardStatus() {
        return boardStatus;
    }

    public void setBoardStatus(int boardStatus) {
        this.boardStatus = boardStatus;
    }


    /**
     * Firmware entry of one device, carried inside versionList. Its fields have package access, so
     * code in this package can set them without the setters.
     */
    public static class FirmwareVersion implements Parcelable {
        /**
         * 固件类型
         */
        int firmwareType;
        /**
         * 固件版本
         */
        String softVersion;

        /**
         * Reads firmwareType then softVersion, matching writeToParcel's order.
         */
        protected FirmwareVersion(Parcel in) {
            firmwareType = in.readInt();
            softVersion = in.readString();
        }

        public static final Creator<FirmwareVersion> CREATOR = new Creator<FirmwareVersion>() {
            @Override
            public FirmwareVersion createFromParcel(Parcel in) {
                return new FirmwareVersion(in);
            }

            @Override
            public FirmwareVersion[] newArray(int size) {
                return new FirmwareVersion[size];
            }
        };


        public int getFirmwareType() {
            return firmwareType;
        }

        public void setFirmwareType(int firmwareType) {
            this.firmwareType = firmwareType;
        }

        public String getSoftVersion() {
            return softVersion;
        }

        public void setSoftVersion(String softVersion) {
            this.softVersion = softVersion;
        }

        @Override
        public int describeContents() {
            return 0;
        }


        /**
         * Must keep the int-then-string order that the constructor reads.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(firmwareType);
            dest.writeString(softVersion);
        }

    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * True only when online equals 1. Any other value, such as 0 or an unexpected 2, yields false.
     */
    public boolean isOnline() {
        return online == 1;
    }

    /**
     * Declared here but serialized as the fourth field. See the Parcel constructor.
     */
    private String sn;


    /**
     * One picture entry in pictureList. It serializes photoUrl, absoluteUrl and attachmentFlag in
     * that order.
     */
    public static class DevicePicture implements Parcelable {
        /**
         * 原图
         */
        private String photoUrl;

        /**
         * A second URL beside photoUrl. It is carried through the parcel unchanged.
         */
        private String absoluteUrl;

        private int attachmentFlag;

        /**
         * Field order here must match writeToParcel: string, string, int.
         */
        protected DevicePicture(Parcel in) {
            photoUrl = in.readString();
            absoluteUrl = in.readString();
            attachmentFlag = in.readInt();
        }

        public static final Creator<DevicePicture> CREATOR = new Creator<DevicePicture>() {
            @Override
            public DevicePicture createFromParcel(Parcel in) {
                return new DevicePicture(in);
            }

            @Override
            public DevicePicture[] newArray(int size) {
                return new DevicePicture[size];
            }
        };

        public String getPhotoUrl() {
            return photoUrl;
        }

        public void setPhotoUrl(String photoUrl) {
            this.photoUrl = photoUrl;
        }

        public String getAbsoluteUrl() {
            return absoluteUrl;
        }

        public void setAbsoluteUrl(String absoluteUrl) {
            this.absoluteUrl = absoluteUrl;
        }

        public int getAttachmentFlag() {
            return attachmentFlag;
        }

        public void setAttachmentFlag(int attachmentFlag) {
            this.attachmentFlag = attachmentFlag;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the same three fields in the same order the constructor reads them.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(photoUrl);
            parcel.writeString(absoluteUrl);
            parcel.writeInt(attachmentFlag);
        }
    }
}
