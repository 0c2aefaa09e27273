/*
 * Lets a titled list of articles, with its category and next page number, pass through an Android
 * Parcel. writeToParcel writes the fields and then the articles in a fixed order, and CREATOR must
 * read them back in exactly that order.
 */
package org.zalrivan.morningdew.api.model

import android.os.Parcel
import android.os.Parcelable

data class SubCategoryBean(
    val title: String,
    val category: String,
    val nextPage: Int,
    val list: List<Article>
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeString(title)
        writeString(category)
        writeInt(nextPage)
        // The count goes first so createFromParcel knows how many articles to read, e.g. 3
        // followed by three articles.
        writeInt(list.size)
        list.forEach { it.writeToParcel(out, flags) }
    }

    companion object CREATOR : Parcelable.Creator<SubCategoryBean> {
        override fun createFromParcel(parcel: Parcel): SubCategoryBean {
            // The non-null assertion throws if a null string is read here.
            val title = parcel.readString()!!
            val category = parcel.readString()!!
            val nextRagePage = parcel.readInt()
            val size = parcel.readInt()
            val list = ArrayList<Article>(size)
            for (i in 0 until size) {
                list.add(Article.CREATOR.createFromParcel(parcel))
            }
            return SubCategoryBean(title, category, nextRagePage, list)
        }

        override fun newArray(size: Int): Array<SubCategoryBean?> {
            return arrayOfNulls(size)
        }
    }
}
