/*
 * Holds a plan as a mutable data class that can be passed through an Android Parcel. Every field
 * has a default, so the secondary constructors set only id and, optionally, planDays.
 * writeToParcel and createFromParcel must handle the fields in the same order, because Parcel
 * stores values by position, not by name.
 */
package org.zalrivan.morningdew.api.model

import android.os.Parcel
import android.os.Parcelable
import org.zalrivan.morningdew.util.LocaleUtil

data class Plan(
    var id: String,
    var title: String = "",
    var image: String = "",
    /**
     * plan total days
     */
    var planDays: Int = 0,
    var completedDays: Int = 0,
    var startDate: Long = 0,
    var finishDate: Long = 0,
    var saveDate: Long = 0,
    var lang: String? = LocaleUtil.getSavedLocaleCode(),
    var dynamicLink: String = "",
    var modifyDate: Long = 0,
    var isDelete: Int = 0,
    var planStatus: Int = 0,
    var sync: Int = 0,
    var version: Int = 0
) : RecommendPlanBeanBase(title), Parcelable {

    /**
     * Builds a plan with an empty id and every other field at its default, including lang taken
     * from LocaleUtil.
     */
    constructor() : this("")

    /**
     * Sets only id and planDays, so Plan("a", 30) gives planDays 30 and completedDays 0.
     */
    constructor(id: String, count: Int) : this(id = id, planDays = count)

    /**
     * Only the value 1 counts as deleted; 0, 2 or any other value returns false.
     */
    fun isDeleted() = isDelete == 1

    companion object CREATOR : Parcelable.Creator<Plan> {
        override fun createFromParcel(parcel: Parcel): Plan {
            // Reads the fields in writeToParcel's order. The non-null string fields use !!, so a
            // null string in the parcel throws here, while lang stays nullable.
            return Plan(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Plan?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(title)
        out.writeString(image)
        out.writeInt(planDays)
        out.writeInt(completedDays)
        out.writeLong(startDate)
        out.writeLong(finishDate)
        out.writeLong(saveDate)
        // lang is the only string that may be written as null, which matches the plain
        // readString() call for it in createFromParcel.
        out.writeString(lang)
        out.writeString(dynamicLink)
        out.writeLong(modifyDate)
        out.writeInt(isDelete)
        out.writeInt(planStatus)
        out.writeInt(sync)
        out.writeInt(version)
    }

    override fun describeContents(): Int {
        return 0
    }
}
