/*
 * Holds one home-screen category with its paged Article posts and optional sub-categories, made
 * Parcelable by hand. writeToParcel and CREATOR.createFromParcel must handle the fields in the
 * same order. Each list is written as a count followed by its items, and a flag comes before the
 * nullable sub-category list.
 */
package org.zalrivan.morningdew.api.model

import android.os.Parcel
import android.os.Parcelable

data class HomeListBean(
    val categoryTitle: String,
    val category: String,
    val type: String,
    val nextPage : Int,
    var postList: List<Article>,
    val subCategory: List<SubCategoryBean>?
): Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Write all properties to parcel
        out.writeString(categoryTitle)
        out.writeString(category)
        out.writeString(type)
        out.writeInt(nextPage)
        // The count tells the reader how many Article records follow, so three posts write 3 and
        // then three Article blocks.
        out.writeInt(postList.size)
        postList.forEach { it.writeToParcel(out, flags) }
        // The 0/1 flag keeps null separate from an empty list, so null comes back as null and an
        // empty list as empty.
        if (subCategory == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(subCategory.size)
            subCategory.forEach { it.writeToParcel(out, flags) }
        }
    }

    companion object {
        @JvmField final val CREATOR: Parcelable.Creator<HomeListBean> = object : Parcelable.Creator<HomeListBean> {
            override fun createFromParcel(source: Parcel): HomeListBean {
                // Reconstruct object from parcel and return
                val categoryTitle = source.readString()!!
                val category = source.readString()!!
                val type = source.readString()!!
                val nextPage = source.readInt()
                val postList = mutableListOf<Article>()
                val size = source.readInt()
                (0 until size).forEach { index ->
                    postList.add(index, Article.CREATOR.createFromParcel(source))
                }
                var subCategory: MutableList<SubCategoryBean>? = null
                // Only a non-zero flag means a count and sub-category records follow; otherwise
                // subCategory stays null.
                if (source.readInt() != 0) {
                    subCategory = mutableListOf<SubCategoryBean>()
                    val size2 = source.readInt()
                    (0 until size2).forEach { index ->
                        subCategory.add(index, SubCategoryBean.CREATOR.createFromParcel(source))
                    }
                }
                return HomeListBean(categoryTitle, category, type, nextPage, postList, subCategory)
            }

            override fun newArray(size: Int): Array<HomeListBean?> {
                // Create new array of specified size and return
                return arrayOfNulls(size)
            }
        }
    }

}
