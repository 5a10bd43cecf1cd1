/*
 * Holds one typed point value and carries it between processes as a Parcelable. The static
 * factories fill i, t, v and, for text and byte-array types, len, all through newTSAttribute(int,
 * DataTypeEnum, Object). The getAs methods read v back as whatever type a caller wants by parsing
 * its string form, and on failure they log and return a default. writeToParcel, the Parcel
 * constructor and readFromParcel share one field order, so a new field must go into all three at
 * the same position.
 */
package com.velnotro.parking.httplib.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnotro.parking.httplib.itv.DataTypeEnum;
import com.velnotro.parking.httplib.itv.Tools;
import com.velnotro.parking.httplib.utils.TSLogger;

/**
 * 描 述:TS Attribute
 */
public class TSAttribute implements Parcelable {

    private int i;
    private String n;
    private int len;
    private int t;
    private Object v;

    /**
     * Private, so instances come only from the factories or the Parcel constructor;
     * newTSAttribute() returns one with every field at its default, 0 or null.
     */
    private TSAttribute() {
    }

    public static TSAttribute newTSAttribute() {
        return new TSAttribute();
    }

    /**
     * Stores pointId in i and dataType.getValue() in t, and sets len only for VARCHAR and
     * BYTE_ARRAY; every other type leaves len at 0. A null dataType fails at getValue, and a null
     * value fails for those two types when its length is read.
     */
    public static TSAttribute newTSAttribute(int i, DataTypeEnum dataType, Object value) {
        TSAttribute ts = new TSAttribute();
        ts.setI(i);
        ts.setT(dataType.getValue());
        ts.setV(value);
        if (DataTypeEnum.VARCHAR == dataType) {
            ts.setLen(value.toString().length());
        } else if (DataTypeEnum.BYTE_ARRAY == dataType) {
            //根据type来区分是否转换成16进制字符串
            if (value instanceof String) {//2个字符为一个字节
                // A 6-char string gives len 3; an odd length rounds down, so 5 chars give 2.
                ts.setLen(value.toString().length() / 2);
            } else {
                // A value that is neither a String nor a byte[] throws ClassCastException here.
                ts.setLen(((byte[]) value).length);
            }
        }
        return ts;
    }

    public static TSAttribute newByteArrayAttribute(int pointId, byte[] byteValue) {
        // The bytes are stored as the string from Tools.bytesToHexString, so the String branch
        // above sets len, and getAsByeArray turns the string back through hexStringToBytes.
        return TSAttribute.newTSAttribute(pointId, DataTypeEnum.BYTE_ARRAY, Tools.INSTANCE.bytesToHexString(byteValue));
    }

    /**
     * Takes a short, so a value above 127 such as 200 is kept; read it back with
     * getAsUnsignedByte, since getAsSignedByte returns 0 for 200.
     */
    public static TSAttribute newByteAttribute(int pointId, short byteValue) {
        return TSAttribute.newTSAttribute(pointId, DataTypeEnum.BYTE, byteValue);
    }

    public static TSAttribute newSignedByteAttribute(int pointId, byte byteValue) {
        return TSAttribute.newTSAttribute(pointId, DataTypeEnum.SIGNED_BYTE, byteValue);
    }

    public static TSAttribute newShortAttribute(int pointId, int shortValue) {
        return TSAttribute.newTSAttribute(pointId, DataTypeEnum.SHORT, shortValue);
    }

    public static TSAttribute newSignedShortAttribute(int pointId, short shortValue) {
        return TSAttribute.newTSAttribute(pointId, DataTypeEnum.SIGNED_SHORT, shortValue);
    }

    /**
     * Takes a long; a value such as 3000000000 reads back through getAsUnsignedInt, while
     * getAsSignedInt cannot parse it and returns 0.
     */
    public static TSAttribute newIntAttribute(int pointId, long intValue) {
        return TSAttribute.newTSAttribute(pointId, DataTypeEnum.INT, intValue);
    }

    public static TSAttribute newSignedIntAttribute(int pointId, int intValue) {
        return TSAttribute.newTSAttribute(pointId, DataTypeEnum.SIGNED_INT, intValue);
    }

    public static TSAttribute newFloatAttribute(int pointId, float floatValue) {
        return TSAttribute.newTSAttribute(pointId, DataTypeEnum.FLOAT, floatValue);
    }

    public static TSAttribute newStringAttribute(int pointId, String stringValue) {
        return TSAttribute.newTSAttribute(pointId, DataTypeEnum.VARCHAR, stringValue);
    }

    public static TSAttribute newBoolAttribute(int pointId, boolean boolValue) {
        return TSAttribute.newTSAttribute(pointId, DataTypeEnum.BOOL, boolValue);
    }

    /**
     * Stores the int itself, not a Boolean, so getAsBool is true only for 1; a stored 2 reads as
     * false there and as 2 from getAsBoolInt.
     */
    public static TSAttribute newBoolIntAttribute(int pointId, int boolIntValue) {
        return TSAttribute.newTSAttribute(pointId, DataTypeEnum.BOOL, boolIntValue);
    }

    /**
     * The getAs methods read v.toString(), so a boxed number or a numeric string both work; the
     * bool getters also take a Boolean. Null gives "", 0 or false.
     */
    public String getAsString() {
        if (null == v) return "";
        return v.toString();
    }

    public byte getAsSignedByte() {
        if (null == v) return 0;
        try {
            // parseByte rejects text outside -128..127 or with a decimal point, so "200" and "1.0"
            // both land in the catch and return 0.
            return Byte.parseByte(v.toString());
        } catch (Exception e) {
            TSLogger.e(e.toString(), "T-Smart");
        }
        return 0;
    }

    public int getAsUnsignedByte() {
        // Goes through Integer.parseInt, so 200 stays 200 where getAsSignedByte would give 0;
        // getAsUnsignedShort works the same way.
        return getAsSignedInt();
    }

    public short getAsSignedShort() {
        if (null == v) return 0;
        try {
            return Short.parseShort(v.toString());
        } catch (Exception e) {
            TSLogger.e(e.toString(), "T-Smart");
        }
        return 0;
    }

    public int getAsUnsignedShort() {
        return getAsSignedInt();
    }

    public int getAsSignedInt() {
        if (null == v) return 0;
        try {
            return Integer.parseInt(v.toString());
        } catch (Exception e) {
            TSLogger.e(e.toString(), "T-Smart");
        }
        return 0;
    }

    public long getAsUnsignedInt() {
        if (null == v) return 0;
        try {
            return Long.parseLong(v.toString());
        } catch (Exception e) {
            TSLogger.e(e.toString(), "T-Smart");
        }
        return 0;
    }

    public float getAsFloat() {
        if (null == v) return 0;
        try {
            return Float.parseFloat(v.toString());
        } catch (Exception e) {
            TSLogger.e(e.toString(), "T-Smart");
        }
        return 0;
    }

    public byte[] getAsByeArray() {
        // Null gives an empty array rather than null; other values are decoded as hex text, which
        // fits values stored by newByteArrayAttribute.
        return v != null ? Tools.INSTANCE.hexStringToBytes(v.toString()) : new byte[0];
    }

    /**
     * True for a Boolean true, or when the value parses to byte 1. 0, 2 and text that does not
     * parse are all false.
     */
    public boolean getAsBool() {
        if (null == v) return false;
        if (v instanceof Boolean) return (Boolean) v;
        try {
            return getAsSignedByte() == 1;
        } catch (Exception e) {
            TSLogger.e(e.toString(), "T-Smart");
        }
        return false;
    }
    public int getAsBoolInt() {
        // A Boolean maps to 1 or 0; anything else, null included, goes through getAsSignedByte, so
        // text that is not a byte yields 0.
        if (v instanceof Boolean) return (Boolean) v ? 1 : 0;
        return getAsSignedByte();
    }

    public int getI() {
        return i;
    }

    public void setI(int i) {
        this.i = i;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public int getT() {
        return t;
    }

    public void setT(int t) {
        this.t = t;
    }

    public Object getV() {
        return v;
    }

    public void setV(Object v) {
        this.v = v;
    }

    protected TSAttribute(Parcel in) {
        this.i = in.readInt();
        this.n = in.readString();
        this.len = in.readInt();
        this.t = in.readInt();
        // The typed factories store boxed numbers, String or Boolean, each of which
        // Parcel.writeValue tags with its type, so v comes back as the same boxed type.
        this.v = in.readValue(TSAttribute.class.getClassLoader());
    }

    public static final Creator<TSAttribute> CREATOR = new Creator<TSAttribute>() {
        @Override
        public TSAttribute createFromParcel(Parcel in) {
            return new TSAttribute(in);
        }

        @Override
        public TSAttribute[] newArray(int size) {
            return new TSAttribute[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.i);
        dest.writeString(this.n);
        dest.writeInt(this.len);
        dest.writeInt(this.t);
        dest.writeValue(this.v);
    }

    public void readFromParcel(Parcel source) {
        this.i = source.readInt();
        this.n = source.readString();
        this.len = source.readInt();
        this.t = source.readInt();
        this.v = source.readValue(TSAttribute.class.getClassLoader());
    }
}
