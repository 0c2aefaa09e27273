/*
 * Holds a note record with notebook, tag, time and status fields, passes it between components as
 * a Parcelable, and defines its sort order. The defaults for userId and deleted are computed once,
 * at construction: userId comes from the current UserContext and deleted is status == 3. Changing
 * status later therefore does not update deleted.
 */
package org.zalrivan.morningdew.entity

import android.os.Parcel
import android.os.Parcelable
import org.zalrivan.morningdew.annotation.PoKo
import org.zalrivan.morningdew.user.dataSource.UserContext

/**
 * 笔记
 */
@PoKo
data class Note(
    var guid: String = "",

    var notebookId: String = "",

    var title: String = "",

    var summary: String? = null,

    var content: String? = null,

    var tagGuids: String? = null,

    var createTime: Long = 0L,

    var updateTime: Long = 0,

    var userId: String = UserContext.getInstance().userId,

    var status: Int = 1,

    var contentUpdateTime: Long = 0L,

    var contentStatus: Int = 1,

    var deleteStatus: Int = 0,

    var deleted: Boolean = status == 3,

    // 标题拼音 方便排序
    var titlePinyin: String = ""
) : Parcelable, Comparable<Note> {
    class Creator : Parcelable.Creator<Note> {
        override fun createFromParcel(parcel: Parcel): Note {
            // Reads the fifteen values in exactly the order writeToParcel writes them. summary,
            // content and tagGuids may be null, while the other strings use !!. deleted is
            // restored from its own int rather than recomputed from status.
            return Note(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Note?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Note> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(guid)
        parcel.writeString(notebookId)
        parcel.writeString(title)
        parcel.writeString(summary)
        parcel.writeString(content)
        parcel.writeString(tagGuids)
        parcel.writeLong(createTime)
        parcel.writeLong(updateTime)
        parcel.writeString(userId)
        parcel.writeInt(status)
        parcel.writeLong(contentUpdateTime)
        parcel.writeInt(contentStatus)
        parcel.writeInt(deleteStatus)
        // The boolean is written as 1 or 0 and read back as != 0.
        parcel.writeInt(if (deleted) 1 else 0)
        parcel.writeString(titlePinyin)
    }

    /**
     * Notes sort by titlePinyin ascending, and notes with equal pinyin put the later updateTime
     * first. For example, with updateTimes 200 and 100, -(200.compareTo(100)) is -1, so the note
     * with 200 comes first.
     */
    override fun compareTo(other: Note): Int {
        return if (this.titlePinyin == other.titlePinyin) {
            -this.updateTime.compareTo(other.updateTime)
        } else {
            this.titlePinyin.compareTo(other.titlePinyin)
        }
    }

}
