/*
 * Defines a general event with an action string and one slot each for an int, a float, a String
 * and an arbitrary object; the action decides which slots matter. It crosses component boundaries
 * as a Parcelable, with all five values written and read in the same order. toString prints every
 * field for logging.
 */
package com.velnotro.parking.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 全局事件对象
 */

public class XgEvent implements Parcelable {
    /**
     * 事件行为
     */
    private String action;
    /**
     * Int 类型变量
     */
    private int intArg;
    /**
     * Float 类型变量
     */
    private float floatArg;
    /**
     * String 类型变量
     */
    private String StrArg;
    /**
     * Object 类型变量
     */
    private Object objArg;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getIntArg() {
        return intArg;
    }

    public void setIntArg(int intArg) {
        this.intArg = intArg;
    }

    public float getFloatArg() {
        return floatArg;
    }

    public void setFloatArg(float floatArg) {
        this.floatArg = floatArg;
    }

    public String getStrArg() {
        return StrArg;
    }

    public void setStrArg(String strArg) {
        StrArg = strArg;
    }

    public Object getObjArg() {
        return objArg;
    }

    public void setObjArg(Object objArg) {
        this.objArg = objArg;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.action);
        dest.writeInt(this.intArg);
        dest.writeFloat(this.floatArg);
        dest.writeString(this.StrArg);
        // objArg must be null or a Parcelable before this call, because the cast throws
        // ClassCastException for any other object type. A null value is written as a null marker
        // and reads back as null.
        dest.writeParcelable((Parcelable) objArg, flags);
    }

    public XgEvent() {
    }

    protected XgEvent(Parcel in) {
        this.action = in.readString();
        this.intArg = in.readInt();
        this.floatArg = in.readFloat();
        this.StrArg = in.readString();
        // Uses XgEvent's class loader to locate the stored object's class when rebuilding it; this
        // value is read last because it was written last.
        this.objArg = in.readParcelable(XgEvent.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<XgEvent> CREATOR = new Parcelable.Creator<XgEvent>() {
        @Override
        public XgEvent createFromParcel(Parcel source) {
            return new XgEvent(source);
        }

        @Override
        public XgEvent[] newArray(int size) {
            return new XgEvent[size];
        }
    };

    @Override
    public String toString() {
        // Relies on objArg's own toString, so how that object prints depends on its class.
        return "XgEvent{" +
                "action='" + action + '\'' +
                ", intArg=" + intArg +
                ", floatArg=" + floatArg +
                ", StrArg='" + StrArg + '\'' +
                ", objArg=" + objArg +
                '}';
    }
}
