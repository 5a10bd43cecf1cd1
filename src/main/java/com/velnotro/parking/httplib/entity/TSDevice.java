/*
 * Describes one device as a mutable bean and carries it across processes as a Parcelable, nesting
 * a TSDeviceField, a typed list of TSDeviceVersion and two String-keyed maps of TSAttribute.
 * setOnline keeps this object's online and the one inside deviceFields in step. The two update
 * methods merge incoming attributes into the maps held here. writeToParcel, the Parcel constructor
 * and readFromParcel must handle fields in one shared order, and each map is encoded as a count
 * followed by that many key and attribute pairs.
 */
package com.velnotro.parking.httplib.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描 述:TS Device
 */
public class TSDevice implements Parcelable {

    private String id;
    private String deviceNo;
    private int deviceType;
    private String deviceName;
    private String model;
    private String gatewayUid;
    private String companyId;
    private String productId;
    private String extAddr;
    /**
     * 在线状态
     */
    private int online;
    /**
     * 基础属性
     */
    private TSDeviceField deviceFields;
    /**
     * 属性列表
     */
    private Map<String, TSAttribute> pointDataMap;
    /**
     * 设备版本
     */
    private List<TSDeviceVersion> deviceVersions;
    private String roomId;
    private String roomName;
    /**
     * 接入方式
     */
    private int lineType;
    private String imagePath;
    /**
     * Parcelled as one byte, 1 for true and 0 for false, converted by hand on both sides.
     */
    private boolean onoff;
    /**
     * 快捷开关配置列表
     */
    private Map<String, TSAttribute> quickSwitchConfigDataMap;
    private String url;
    /**
     * Leaves every map and list null; the update methods create a map on first use.
     */
    public TSDevice() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getGatewayUid() {
        return gatewayUid;
    }

    public void setGatewayUid(String gatewayUid) {
        this.gatewayUid = gatewayUid;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getExtAddr() {
        return extAddr;
    }

    public void setExtAddr(String extAddr) {
        this.extAddr = extAddr;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
        // Copies the value into deviceFields only when one is already set; setDeviceFields does
        // not copy online the other way, so set deviceFields first if both must agree.
        if(deviceFields != null){
            deviceFields.setOnline(online);
        }
    }

    public TSDeviceField getDeviceFields() {
        return deviceFields;
    }

    public void setDeviceFields(TSDeviceField deviceFields) {
        this.deviceFields = deviceFields;
    }

    /**
     * Returns the live map, not a copy, so a caller's changes show up in this device and in the
     * next parcel write.
     */
    public Map<String, TSAttribute> getPointDataMap() {
        return pointDataMap;
    }

    public void setPointDataMap(Map<String, TSAttribute> pointDataMap) {
        this.pointDataMap = pointDataMap;
    }

    /**
     * Merges entries: keys in the argument overwrite existing ones and new keys are added, but
     * nothing is removed. A null argument leaves the entries as they were, yet still turns a null
     * map into an empty HashMap.
     */
    public void updatePointDataMap(Map<String, TSAttribute> pointDataMap) {
        if (this.pointDataMap == null) {
            this.pointDataMap = new HashMap<>();
        }
        if (pointDataMap != null) {
            for (Map.Entry<String, TSAttribute> entry : pointDataMap.entrySet()) {//Iterate over items
                // put keeps the incoming TSAttribute object itself, so the argument map and this
                // one share it afterwards.
                this.pointDataMap.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public List<TSDeviceVersion> getDeviceVersions() {
        return deviceVersions;
    }

    public void setDeviceVersions(List<TSDeviceVersion> deviceVersions) {
        this.deviceVersions = deviceVersions;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getLineType() {
        return lineType;
    }

    public void setLineType(int lineType) {
        this.lineType = lineType;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isOnoff() {
        return onoff;
    }

    public void setOnoff(boolean onoff) {
        this.onoff = onoff;
    }

    public Map<String, TSAttribute> getQuickSwitchConfigDataMap() {
        return quickSwitchConfigDataMap;
    }

    public void setQuickSwitchConfigDataMap(Map<String, TSAttribute> quickSwitchConfigDataMap) {
        this.quickSwitchConfigDataMap = quickSwitchConfigDataMap;
    }

    /**
     * Unlike updatePointDataMap, this only overwrites keys already present and ignores a key not
     * yet in the map. On a device whose map was null it leaves an empty map, so entries first have
     * to come from setQuickSwitchConfigDataMap or from a parcel.
     */
    public void updateQuickSwitchConfigDataMap(Map<String, TSAttribute> quickSwitchConfigDataMap) {
        if (this.quickSwitchConfigDataMap == null) {
            this.quickSwitchConfigDataMap = new HashMap<>();
        }
        if (quickSwitchConfigDataMap != null) {
            for (Map.Entry<String, TSAttribute> entry : quickSwitchConfigDataMap.entrySet()) {//Iterate over items
                // For example, with existing keys {a, b} and incoming {b, c}, b is replaced, c is
                // dropped and a is kept.
                if (this.quickSwitchConfigDataMap.containsKey(entry.getKey())) {
                    this.quickSwitchConfigDataMap.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Maps and nested objects print through their own toString, which TSAttribute,
        // TSDeviceField and TSDeviceVersion do not override, so they appear as default object
        // strings.
        return "TSDevice{" +
                "id='" + id + '\'' +
                ", deviceNo='" + deviceNo + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", model='" + model + '\'' +
                ", gatewayUid='" + gatewayUid + '\'' +
                ", companyId='" + companyId + '\'' +
                ", productId='" + productId + '\'' +
                ", extAddr='" + extAddr + '\'' +
                ", online=" + online +
                ", deviceFields=" + deviceFields +
                ", pointDataMap=" + pointDataMap +
                ", deviceVersions=" + deviceVersions +
                ", roomId='" + roomId + '\'' +
                ", roomName='" + roomName + '\'' +
                ", lineType=" + lineType +
                ", imagePath='" + imagePath + '\'' +
                ", onoff=" + onoff +
                ", quickSwitchConfigDataMap=" + quickSwitchConfigDataMap +
                ", url='" + url + '\'' +
                '}';
    }

    /**
     * Reads in exactly the order writeToParcel writes; a field added on one side only shifts every
     * later read and corrupts the rest of the object.
     */
    protected TSDevice(Parcel in) {
        this.id = in.readString();
        this.deviceNo = in.readString();
        this.deviceType = in.readInt();
        this.deviceName = in.readString();
        this.model = in.readString();
        this.gatewayUid = in.readString();
        this.companyId = in.readString();
        this.productId = in.readString();
        this.extAddr = in.readString();
        this.online = in.readInt();
        // readParcelable gives null when writeParcelable was handed null, so a device written
        // without deviceFields comes back without it.
        this.deviceFields = in.readParcelable(TSDeviceField.class.getClassLoader());
        int dataMapSize = in.readInt();
        // Always builds a HashMap sized by the count, so a map that was null before writing comes
        // back empty, not null.
        this.pointDataMap = new HashMap<>(dataMapSize);
        for (int i = 0; i < dataMapSize; i++) {
            String key = in.readString();
            // Each value is rebuilt through TSAttribute's CREATOR; a null value written by
            // writeParcelable comes back as null.
            TSAttribute value = in.readParcelable(TSAttribute.class.getClassLoader());
            this.pointDataMap.put(key, value);
        }
        // createTypedArrayList returns null for a list that writeTypedList wrote as null, so
        // deviceVersions keeps null across the round trip while the maps do not.
        this.deviceVersions = in.createTypedArrayList(TSDeviceVersion.CREATOR);
        this.roomId = in.readString();
        this.roomName = in.readString();
        this.lineType = in.readInt();
        this.imagePath = in.readString();
        this.onoff = in.readByte() != 0;
        int quickSwitchConfigDataMapSize = in.readInt();
        this.quickSwitchConfigDataMap = new HashMap<>(quickSwitchConfigDataMapSize);
        for (int i = 0; i < quickSwitchConfigDataMapSize; i++) {
            String key = in.readString();
            TSAttribute value = in.readParcelable(TSAttribute.class.getClassLoader());
            this.quickSwitchConfigDataMap.put(key, value);
        }
        this.url = in.readString();
    }

    /**
     * Android looks this field up by the name CREATOR to rebuild a TSDevice from a Parcel, such as
     * one inside an Intent or Bundle.
     */
    public static final Creator<TSDevice> CREATOR = new Creator<TSDevice>() {
        @Override
        public TSDevice createFromParcel(Parcel in) {
            return new TSDevice(in);
        }

        @Override
        public TSDevice[] newArray(int size) {
            return new TSDevice[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.deviceNo);
        dest.writeInt(this.deviceType);
        dest.writeString(this.deviceName);
        dest.writeString(this.model);
        dest.writeString(this.gatewayUid);
        dest.writeString(this.companyId);
        dest.writeString(this.productId);
        dest.writeString(this.extAddr);
        dest.writeInt(this.online);
        // flags pass through to nested writes unchanged.
        dest.writeParcelable(this.deviceFields, flags);
        // a map never set is written as empty
        dest.writeInt(this.pointDataMap == null ? 0 : this.pointDataMap.size());
        if (this.pointDataMap != null) {
            for (Map.Entry<String, TSAttribute> entry : this.pointDataMap.entrySet()) {
                // Key, then value, matching the reader's readString and readParcelable for each
                // entry; HashMap order is not fixed, but the reader rebuilds by key, so order does
                // not matter.
                dest.writeString(entry.getKey());
                dest.writeParcelable(entry.getValue(), flags);
            }
        }
        // Each element goes through TSDeviceVersion.writeToParcel, and the readers rebuild the
        // list with TSDeviceVersion.CREATOR.
        dest.writeTypedList(this.deviceVersions);
        dest.writeString(this.roomId);
        dest.writeString(this.roomName);
        dest.writeInt(this.lineType);
        dest.writeString(this.imagePath);
        dest.writeByte(this.onoff ? (byte) 1 : (byte) 0);
        dest.writeInt(this.quickSwitchConfigDataMap == null ? 0 : this.quickSwitchConfigDataMap.size());
        if (this.quickSwitchConfigDataMap != null) {
            for (Map.Entry<String, TSAttribute> entry : this.quickSwitchConfigDataMap.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeParcelable(entry.getValue(), flags);
            }
        }
        dest.writeString(this.url);
    }

    /**
     * Overwrites every field of this instance in place, with the same steps as the Parcel
     * constructor; any change to the parcel layout must be made here too.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readString();
        this.deviceNo = source.readString();
        this.deviceType = source.readInt();
        this.deviceName = source.readString();
        this.model = source.readString();
        this.gatewayUid = source.readString();
        this.companyId = source.readString();
        this.productId = source.readString();
        this.extAddr = source.readString();
        this.online = source.readInt();
        this.deviceFields = source.readParcelable(TSDeviceField.class.getClassLoader());
        int dataMapSize = source.readInt();
        this.pointDataMap = new HashMap<>(dataMapSize);
        for (int i = 0; i < dataMapSize; i++) {
            String key = source.readString();
            TSAttribute value = source.readParcelable(TSAttribute.class.getClassLoader());
            this.pointDataMap.put(key, value);
        }
        this.deviceVersions = source.createTypedArrayList(TSDeviceVersion.CREATOR);
        this.roomId = source.readString();
        this.roomName = source.readString();
        this.lineType = source.readInt();
        this.imagePath = source.readString();
        this.onoff = source.readByte() != 0;
        int quickSwitchConfigDataMapSize = source.readInt();
        this.quickSwitchConfigDataMap = new HashMap<>(quickSwitchConfigDataMapSize);
        for (int i = 0; i < quickSwitchConfigDataMapSize; i++) {
            String key = source.readString();
            TSAttribute value = source.readParcelable(TSAttribute.class.getClassLoader());
            this.quickSwitchConfigDataMap.put(key, value);
        }
        this.url = source.readString();
    }
}
