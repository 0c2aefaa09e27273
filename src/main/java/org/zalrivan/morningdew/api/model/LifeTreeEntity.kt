/*
 * Holds a tree's image plus its day and stage counters, and writes and reads them through an
 * Android Parcel in one fixed field order.
 */
package org.zalrivan.morningdew.api.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Defaults start both day counts at 1 and both stage counters at 0.
 */
data class LifeTreeEntity(
    var image: String = "",
    var continuousDays: Int = 1,
    var totalDays: Int = 1,
    var stage: Int = 0,
    var subStageCount: Int = 0
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<LifeTreeEntity> {
        /**
         * Reads values in the exact order writeToParcel writes them; a null image string would
         * throw here.
         */
        override fun createFromParcel(parcel: Parcel): LifeTreeEntity {
            return LifeTreeEntity(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<LifeTreeEntity?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A Parcel stores values by position only, so this order must stay in step with
     * createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(image)
        out.writeInt(continuousDays)
        out.writeInt(totalDays)
        out.writeInt(stage)
        out.writeInt(subStageCount)
    }
}
