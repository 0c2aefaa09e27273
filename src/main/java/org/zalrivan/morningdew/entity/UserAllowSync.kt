/*
 * Carries a user ID and whether sync is allowed for it, parcelled as a string followed by an int.
 */
package org.zalrivan.morningdew.entity

import android.os.Parcel
import android.os.Parcelable

data class UserAllowSync(var userId: String = "", var allowSync: Boolean = false) : Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(userId)
        // The boolean is written as 1 or 0, and createFromParcel treats any non-zero int as true.
        out.writeInt(if (allowSync) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<UserAllowSync> {
        override fun createFromParcel(parcel: Parcel): UserAllowSync {
            return UserAllowSync(parcel.readString() as String, parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<UserAllowSync?> {
            return arrayOfNulls(size)
        }
    }
}
