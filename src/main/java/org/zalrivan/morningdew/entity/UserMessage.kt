/*
 * Holds one user message as a Parcelable record that can be passed between Android components.
 * Equality and hashing use only id, title and message, so messages that differ in any other field
 * compare equal. When lang is not given, its default is read from LocaleUtil each time an instance
 * is built.
 */
package org.zalrivan.morningdew.entity

import android.os.Parcelable
import android.text.TextUtils
import kotlinx.parcelize.Parcelize
import org.zalrivan.morningdew.util.LocaleUtil

@Parcelize
data class UserMessage(var id: Int = 0,
                       var title: String = "",
                       var message: String = "",
                       var content: String = "",
                       var type: Int = 0,
                       var time: Long = 0L,
                       var userId: String = "",
                       var lang: String = LocaleUtil.getSavedLocaleCode(),
                       var status: Int = 0) : Parcelable {

    override fun equals(other: Any?): Boolean {
        return if (other != null && other is UserMessage) {
            this.id == other.id && TextUtils.equals(this.title, other.title)
                    && TextUtils.equals(this.message, other.message)
        } else false
    }

    /**
     * The hash mixes the same three fields that equals compares, using the 31 multiplier, so equal
     * messages always hash alike.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + title.hashCode()
        result = 31 * result + message.hashCode()
        return result
    }
}
