/*
 * Makes a status and key pair Parcelable: writeToParcel writes status then key, and the nested
 * Creator, published as the static CREATOR field, rebuilds the object from a Parcel.
 */
package org.zalrivan.morningdew.api.model

import android.os.Parcel
import android.os.Parcelable

data class YoutubeKeyModel(var status: Int, var key: String) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeInt(status)
            writeString(key)
        }
    }

    class Creator : Parcelable.Creator<YoutubeKeyModel> {
        override fun newArray(size: Int): Array<YoutubeKeyModel?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(source: Parcel): YoutubeKeyModel {
            // Reads must follow the write order of int then string, and a null string fails here
            // with a NullPointerException.
            return YoutubeKeyModel(source.readInt(),
                source.readString()!!)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<YoutubeKeyModel> = Creator()
    }
}
