/*
 * Holds one entry of a plan, with a planId string and two order numbers: orderNum counts across
 * the whole plan and dayNum gives the plan day. It passes through an Android Parcel, so its read
 * and write methods must list the eleven fields in the same order and with the same types.
 */
package org.zalrivan.morningdew.api.model

import android.os.Parcel
import android.os.Parcelable

data class PlanContent(
    var id: String = "",
    var planId: String = "",
    /**
     * all plan contents order number
     */
    var orderNum: Int = 0,
    /**
     * a plan day number
     */
    var dayNum: Int = 0,
    var videoId: String = "",
    var title: String = "",
    var type: String = "",
    var modifyDate: Long = 0,
    var status: Int = 0,
    var sync: Int = 0,
    var isDelete: Int = 0
) : RecommendPlanBeanBase(title), Parcelable {

    companion object CREATOR : Parcelable.Creator<PlanContent> {
        override fun createFromParcel(parcel: Parcel): PlanContent {
            // Reads the fields by position in writeToParcel's order. Every string is read with !!,
            // so a null string in the parcel throws.
            return PlanContent(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<PlanContent?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Adding or reordering a field here needs the same change in createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(planId)
        out.writeInt(orderNum)
        out.writeInt(dayNum)
        out.writeString(videoId)
        out.writeString(title)
        out.writeString(type)
        out.writeLong(modifyDate)
        out.writeInt(status)
        out.writeInt(sync)
        out.writeInt(isDelete)
    }

    override fun describeContents(): Int {
        return 0
    }
}
