/*
 * Packs an image URL and three lists, of Plan, CategoryBean and CategoryListBean, into an Android
 * Parcel and back. writeToParcel writes the URL first, then for each list its size followed by
 * every element. createFromParcel reads that same sequence and uses each size to know how many
 * elements to rebuild through that type's CREATOR. Changing the order in one method without the
 * other makes later reads land on the wrong bytes.
 */
package org.zalrivan.morningdew.api.model

import android.os.Parcel
import android.os.Parcelable

class PlanHomeModel(
    var imageUrl: String,
    var recommend: List<Plan>,
    var category: List<CategoryBean>,
    var list: List<CategoryListBean>
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(imageUrl)
        dest.writeInt(recommend.size)
        recommend.forEach {
            it.writeToParcel(dest, flags)
        }

        dest.writeInt(category.size)
        category.forEach {
            it.writeToParcel(dest, flags)
        }

        dest.writeInt(list.size)
        list.forEach {
            it.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlanHomeModel> = object : Parcelable.Creator<PlanHomeModel> {
            override fun createFromParcel(source: Parcel): PlanHomeModel {
                // The !! throws if this slot holds null, but writeToParcel always writes a
                // non-null URL here.
                val imageUrl = source.readString()!!
                val recommendSize = source.readInt()
                val recommend = mutableListOf<Plan>()
                repeat(recommendSize) {
                    recommend.add(Plan.CREATOR.createFromParcel(source))
                }

                val categorySize = source.readInt()
                val category = mutableListOf<CategoryBean>()
                repeat(categorySize) {
                    category.add(CategoryBean.CREATOR.createFromParcel(source))
                }

                val listSize = source.readInt()
                val list = mutableListOf<CategoryListBean>()
                // A size of 0 skips the loop and yields an empty list.
                repeat(listSize) {
                    list.add(CategoryListBean.CREATOR.createFromParcel(source))
                }
                return PlanHomeModel(imageUrl, recommend, category, list)
            }

            override fun newArray(size: Int): Array<PlanHomeModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
