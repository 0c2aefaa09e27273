/*
 * Holds a notebook's fields and sends them two ways: through Gson, where the annotations map
 * isDefault to "default" and deleted to "deleted", and through an Android Parcel. writeToParcel
 * and CREATOR.createFromParcel must handle the same eleven fields in the same order, so adding or
 * reordering a field means changing both.
 */
package org.zalrivan.morningdew.entity

import android.os.Parcel
import android.os.Parcelable

import org.zalrivan.morningdew.annotation.PoKo
import org.zalrivan.morningdew.user.dataSource.UserContext

import com.google.gson.annotations.SerializedName

/**
 * The userId default is read from UserContext each time a Notebook is built without one. The
 * deleted default is worked out from the status argument, so status 3 gives deleted = true unless
 * deleted is passed explicitly.
 */
@PoKo
data class Notebook(
        var guid: String = "",
        var title: String = "",
        var color: String = "959595",
        var createTime: Long = 0,
        var updateTime: Long = 0,
        var orderNumber: Int = 0,
        @SerializedName("default")
        var isDefault: Boolean = false,
        var userId: String = UserContext.getInstance().userId,
        var status: Int = 1,
        var count: Int = 0,
        @SerializedName("deleted")
        var deleted: Boolean = status == 3
) : Parcelable {

    /**
     * Writes the fields in constructor order and stores each Boolean as an int, 1 for true and 0
     * for false.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(guid)
        out.writeString(title)
        out.writeString(color)
        out.writeLong(createTime)
        out.writeLong(updateTime)
        out.writeInt(orderNumber)
        out.writeInt(if (isDefault) 1 else 0)
        out.writeString(userId)
        out.writeInt(status)
        out.writeInt(count)
        out.writeInt(if (deleted) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Notebook> = object : Parcelable.Creator<Notebook> {
            // Reads the values back in the exact write order. Any non-zero int becomes true, and a
            // null string in the parcel makes the `as String` cast throw.
            override fun createFromParcel(`in`: Parcel) = Notebook(
                    `in`.readString() as String,
                    `in`.readString() as String,
                    `in`.readString() as String,
                    `in`.readLong(),
                    `in`.readLong(),
                    `in`.readInt(),
                    `in`.readInt() != 0,
                    `in`.readString() as String,
                    `in`.readInt(),
                    `in`.readInt(),
                    `in`.readInt() != 0
            )

            override fun newArray(size: Int): Array<Notebook?> {
                return arrayOfNulls(size)
            }
        }
    }
}
