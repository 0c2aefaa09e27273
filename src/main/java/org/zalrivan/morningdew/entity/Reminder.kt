/*
 * Holds a reminder's id, plan id, time text and on/off state, and copies them through an Android
 * Parcel. Parcel order is id, planId, time, on, and createFromParcel must read in the same order.
 */
package org.zalrivan.morningdew.entity

import android.os.Parcel
import android.os.Parcelable

import org.zalrivan.morningdew.annotation.PoKo

@PoKo
data class Reminder(
        var id: Int,
        var planId: String,
        var time: String,
        /**
         * 0：未开启
         * 1：已开启
         */
        var on: Int = 0
) : Parcelable {
    /**
     * Only the exact value 1 counts as on, so on = 2 or -1 gives false.
     */
    val isOn: Boolean
        get() = on == 1

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(planId)
        out.writeString(time)
        out.writeInt(on)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Reminder> = object : Parcelable.Creator<Reminder> {
            // A null planId or time string in the parcel makes the `as String` cast throw.
            override fun createFromParcel(`in`: Parcel): Reminder {
                return Reminder(
                        `in`.readInt(),
                        `in`.readString() as String,
                        `in`.readString() as String,
                        `in`.readInt()
                )
            }

            override fun newArray(size: Int): Array<Reminder?> {
                return arrayOfNulls(size)
            }
        }
    }
}
