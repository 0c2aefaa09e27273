/*
 * Carries one plan day, with its day number, date, read flag and content list, so it can pass
 * between Android components as a Parcel. writeToParcel and CREATOR must keep the same field
 * order, because a Parcel is read back by position and any mismatch shifts every later read.
 */
package org.zalrivan.morningdew.api.model

import android.os.Parcel
import android.os.Parcelable

data class PlanContentExt(var dayNum: Int, var date: String, var canRead: Boolean, var planContentList: MutableList<PlanContent>) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {

        dest.writeInt(dayNum)
        dest.writeString(date)
        // The flag is stored as an int, and reading maps any nonzero value back to true.
        dest.writeInt(if (canRead) 1 else 0)
        // The count prefix tells createFromParcel how many items follow; an empty list writes 0
        // and reads back empty.
        dest.writeInt(planContentList.size)
        planContentList.forEach {
            it.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlanContentExt> = object : Parcelable.Creator<PlanContentExt>{
            override fun createFromParcel(source: Parcel): PlanContentExt {
                val dayNum = source.readInt()
                val date = source.readString()!!
                val canRead = source.readInt() != 0
                val listSize = source.readInt()
                val planContentList = mutableListOf<PlanContent>()
                repeat(listSize){
                    planContentList.add(PlanContent.CREATOR.createFromParcel(source))
                }
                return PlanContentExt(dayNum, date, canRead, planContentList)
            }

            override fun newArray(size: Int): Array<PlanContentExt?> {
                return arrayOfNulls(size)
            }

        }
    }
}
