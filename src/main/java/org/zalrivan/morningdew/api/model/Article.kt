/*
 * Holds one article record that Gson fills from JSON and that Android passes between components as
 * a Parcelable. createFromParcel and writeToParcel move the same seventeen values in one fixed
 * order, so both must change together whenever a field is added, removed or reordered.
 */
package org.zalrivan.morningdew.api.model

import android.os.Parcel
import android.os.Parcelable
import org.zalrivan.morningdew.annotation.PoKo
import org.zalrivan.morningdew.util.LocaleUtil
import com.google.gson.annotations.SerializedName
import com.google.gson.annotations.Since

@PoKo
data class Article(
    @field:Since(4.0)
    var id: Int = -1,
    @field:Since(1.0)
    var thumbnail: String = "",
    @field:Since(1.0)
    var title: String = "",
    @field:Since(1.0)
    var summary: String = "",
    @field:Since(1.0)
    var date: String = "",
    @field:Since(2.0)
    var type: String = "",
    @field:Since(2.0)
    var videoId: String = "",
    @field:Since(1.0)
    var share: String = "",
    @field:Since(1.0)
    var content: String = "",
    @field:Since(1.0)
    var duration: String = "",
    @field:Since(1.0)
    var planDays: Int = -1,
    @field:Since(1.0)
    var viewCount: String = "",
    @field:Since(3.0)
    var lang: String = LocaleUtil.getSavedLocaleCode(),
    @field:Since(2.0)
    var collectDate: Long = -1L,
    @field:Since(1.0)
    @field:SerializedName("status")
    var articleStatus: Int = 1,
    @field:Since(1.0)
    @field:SerializedName("null")
    var status: Int = 1,
    @field:Since(1.0)
    var planId: String = ""
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<Article> {
        /**
         * Reads values in exactly the order writeToParcel writes them, since a mismatch shifts
         * every later field; each !! throws if a string slot held null.
         */
        override fun createFromParcel(parcel: Parcel): Article {
            return Article(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<Article?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(thumbnail)
        parcel.writeString(title)
        parcel.writeString(summary)
        parcel.writeString(date)
        parcel.writeString(type)
        parcel.writeString(videoId)
        parcel.writeString(share)
        parcel.writeString(content)
        parcel.writeString(duration)
        parcel.writeInt(planDays)
        parcel.writeString(viewCount)
        parcel.writeString(lang)
        parcel.writeLong(collectDate)
        parcel.writeInt(articleStatus)
        parcel.writeInt(status)
        parcel.writeString(planId)
    }
}
