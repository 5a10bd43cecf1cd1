/*
 * A parcelable event carrying a type string, an optional parcelable payload and a delivery thread
 * mode.
 */
package com.velnotro.parking.httplib.event

import android.os.Parcel
import android.os.Parcelable

open class TSEvent(
    var eventType: String,
    var data: Parcelable? = null,
    var threadMode: ThreadMode = ThreadMode.Default
) : Parcelable {
    enum class ThreadMode {
        Background, Main, Default
    }

    /**
     * Only eventType is read back, so data and threadMode revert to null and Default after a round
     * trip; a null string throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Must stay in step with the parcel constructor, which reads this single string.
        parcel.writeString(eventType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TSEvent> {
        override fun createFromParcel(parcel: Parcel): TSEvent {
            return TSEvent(parcel)
        }

        override fun newArray(size: Int): Array<TSEvent?> {
            return arrayOfNulls(size)
        }
    }
}
