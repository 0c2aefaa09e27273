/*
 * Holds one text entry with its id and a language code that defaults to the saved locale, and
 * makes it Parcelable. CREATOR reads back the int and the two strings in the same order that
 * writeToParcel writes them.
 */
package org.zalrivan.morningdew.entity

import android.os.Parcel
import android.os.Parcelable
import org.zalrivan.morningdew.util.LocaleUtil

data class GrowthWords(
    var id: Int = 0,
    var text: String = "",
    var lang: String = LocaleUtil.getSavedLocaleCode()
) : Parcelable {

    class Creator : Parcelable.Creator<GrowthWords> {
        override fun createFromParcel(parcel: android.os.Parcel): GrowthWords {
            // The !! reads expect non-null strings, which writeToParcel supplies because text and
            // lang are non-null fields.
            return GrowthWords(parcel.readInt(), parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<GrowthWords?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GrowthWords> = Creator()
    }

    // Parcelable 实现
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(text)
        parcel.writeString(lang)
    }
}
