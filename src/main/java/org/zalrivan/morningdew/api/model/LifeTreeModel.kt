/*
 * Wraps a LifeTreeEntity with an id, image URL, optional text lines, version, last date and sync
 * flag, and parcels them all in one fixed order. The entity's fields are written inline inside
 * this model's parcel, so both classes' read and write orders must agree.
 */
package org.zalrivan.morningdew.api.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Gson maps lifeTree to the JSON key growth.
 */
data class LifeTreeModel(
    var id: Int = 1,
    var imageUrl: String = "",
    @field:SerializedName("growth")
    var lifeTree: LifeTreeEntity,
    var text: List<String>? = null,
    var version: Int = 0,
    var lastDate: Long = 0L,
    var needSync: Int = 0
) : Parcelable {
    // Fresh tree stamped with the current time
    constructor() : this(1, lifeTree = LifeTreeEntity(), lastDate = System.currentTimeMillis())

    companion object CREATOR : Parcelable.Creator<LifeTreeModel> {
        // The entity is read inline from the same parcel, so its five values sit between imageUrl
        // and text.
        override fun createFromParcel(parcel: Parcel): LifeTreeModel {
            return LifeTreeModel(
                parcel.readInt(),
                parcel.readString()!!,
                LifeTreeEntity.createFromParcel(parcel),
                parcel.createStringArrayList(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<LifeTreeModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(imageUrl)
        // Writes the entity's fields straight into this parcel instead of as a nested Parcelable,
        // as createFromParcel expects.
        lifeTree.writeToParcel(out, flags)
        // A null text list reads back as null through createStringArrayList.
        out.writeStringList(text)
        out.writeInt(version)
        out.writeLong(lastDate)
        out.writeInt(needSync)
    }
}
