/*
 * Sends a category and its plans through an Android Parcel. writeToParcel writes title,
 * categoryId, the plan count, then each Plan, and Creator reads them back in that same order.
 */
package org.zalrivan.morningdew.api.model

import android.os.Parcel
import android.os.Parcelable

class CategoryListBean(
	var title: String,
	var categoryId: String,
	var planList: MutableList<Plan>
): RecommendPlanHomeBean(title, planList), Parcelable {

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.run {
			writeString(title)
			writeString(categoryId)

			// The count goes before the plans so the reader knows how many to rebuild: with 2
			// plans it writes 2, and reading repeats twice.
			planList.size.also {
				writeInt(it)
				planList.forEach { plan -> plan.writeToParcel(this, flags) }
			}
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<CategoryListBean> = Creator()
	}

	class Creator : Parcelable.Creator<CategoryListBean> {
		override fun createFromParcel(parcel: Parcel): CategoryListBean {
			return CategoryListBean(
				parcel.readString()!!,
				parcel.readString()!!,
				parcel.readInt().let { size ->
					ArrayList<Plan>(size).apply {
						repeat(size) {
							add(Plan.CREATOR.createFromParcel(parcel))
						}
					}
				}
			)
		}

		override fun newArray(size: Int): Array<CategoryListBean?> {
			return arrayOfNulls(size)
		}
	}
}
