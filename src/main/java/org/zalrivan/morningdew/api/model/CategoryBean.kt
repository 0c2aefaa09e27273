/*
 * Carries a category's title, color and id through an Android Parcel. writeToParcel and Creator
 * must keep the same field order (title, color, categoryId), or the fields would come back
 * swapped.
 */
package org.zalrivan.morningdew.api.model

import android.os.Parcel
import android.os.Parcelable

data class CategoryBean(
	var title: String,
	var color: String,
	var categoryId: String

): RecommendPlanBeanBase(color), Parcelable {
	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<CategoryBean> = Creator()
	}

	class Creator : Parcelable.Creator<CategoryBean> {
		override fun createFromParcel(parcel: Parcel): CategoryBean {
			// If a null string is read from the parcel, !! throws NullPointerException.
			return CategoryBean(
				parcel.readString()!!,
				parcel.readString()!!,
				parcel.readString()!!
			)
		}

		override fun newArray(size: Int): Array<CategoryBean?> {
			return arrayOfNulls(size)
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(out: Parcel, flags: Int) {
		out.writeString(title)
		out.writeString(color)
		out.writeString(categoryId)
	}

}
