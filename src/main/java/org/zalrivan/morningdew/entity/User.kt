/*
 * Describes a user profile that Android can pass between components as a Parcelable. writeToParcel
 * writes the fifteen fields in declaration order, and the CREATOR companion reads them back in
 * that same order through the primary constructor, so the two sequences must stay aligned field by
 * field. The no-argument constructor yields id 1 and an empty userId, with every other field at
 * its default.
 */
package org.zalrivan.morningdew.entity

import android.os.Parcel
import android.os.Parcelable

data class User(
        // 实体类ID
        var id: Int=1,
        // 用户ID，类型String
        var userId: String,
        // 用户的firstname
        var firstName: String="",
        // 用户的lastname
        var lastName: String="",
        // 用户email
        var email: String="",
        // 用户头像
        var avatar: String="",
        // 用户城市
        var city: String="",
        // 用户性别
        var gender: Int=0,
        // 用户生日
        var birthday: Long=0,
        // 用户类型
        var accountType: Int=0,
        // 用户状态
        var userStatus: Int=0,
        // 用户是否被禁用
        var isDisable: Int=0,
        // 用户clientId
        var clientId: String="",
        //用户个人签名
        var userSignature: String="",
        //用户ID，类型GUID
        var guid : String=""
) : Parcelable {

    // 默认无参构造方法
    constructor() : this(1, "")

    // 参数未被使用，直接返回isDisable
    fun getIsDisable(disable: Int): Int {
        return isDisable
    }

    fun setIsDisable(isDisable: Int) {
        this.isDisable = isDisable
    }

    /**
     * Adding or reordering a field here needs the same change in createFromParcel, since parcel
     * values carry no names and are read purely by position.
     */
    override fun writeToParcel(out: Parcel,flags: Int){
        out.writeInt(id)
        out.writeString(userId)
        out.writeString(firstName)
        out.writeString(lastName)
        out.writeString(email)
        out.writeString(avatar)
        out.writeString(city)
        out.writeInt(gender)
        out.writeLong(birthday)
        out.writeInt(accountType)
        out.writeInt(userStatus)
        out.writeInt(isDisable)
        out.writeString(clientId)
        out.writeString(userSignature)
        out.writeString(guid)
    }

    /**
     * Returns 0 because the parcelled data holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<User> {

        /**
         * Each readString result is cast to a non-null String, so a null written for any string
         * field makes the cast throw instead of building a User.
         */
        override fun createFromParcel(parcel: Parcel): User {
            return User(
                    parcel.readInt(),
                    parcel.readString() as String,
                    parcel.readString() as String,
                    parcel.readString() as String,
                    parcel.readString() as String,
                    parcel.readString() as String,
                    parcel.readString() as String,
                    parcel.readInt(),
                    parcel.readLong(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString() as String,
                    parcel.readString() as String,
                    parcel.readString() as String)
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }

}
