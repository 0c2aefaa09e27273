/*
 * Groups three optional plan lists with a version number and carries them through an Android
 * Parcel. Each list is written as a presence flag, then its size, then each element through that
 * element's own writeToParcel. createFromParcel reads the sections back in the same order using
 * Plan.CREATOR and PlanContent.CREATOR. The version comes last, so both methods must keep the
 * three list sections in step for it to be read correctly.
 */
package org.zalrivan.morningdew.entity

import android.os.Parcel
import android.os.Parcelable

import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.api.model.PlanContent

data class PlanSyncModel(
    var userPlan: List<Plan>? = null,
    var userFinishPlan: List<Plan>? = null,
    var userDailyPlan: List<PlanContent>? = null,
    var version: Int = 0,

): Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A null list writes only 0. An empty list writes 1 then 0, so the reader can tell null
        // from empty. A list of two plans writes 1, 2, then both plans.
        userPlan?.let {
            out.writeInt(1)
            out.writeInt(it.size)
            it.forEach { plan ->
                plan.writeToParcel(out, flags)
            }
        } ?: out.writeInt(0)

        userFinishPlan?.let {
            out.writeInt(1)
            out.writeInt(it.size)
            it.forEach { plan ->
                plan.writeToParcel(out, flags)
            }
        } ?: out.writeInt(0)

        userDailyPlan?.let {
            out.writeInt(1)
            out.writeInt(it.size)
            it.forEach { content ->
                content.writeToParcel(out, flags)
            }
        } ?: out.writeInt(0)

        // Written after all three lists, so the reader has to consume every list section before it
        // reaches this int.
        out.writeInt(version)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PlanSyncModel> {
            override fun createFromParcel(inPar: Parcel): PlanSyncModel {
                var userPlan: ArrayList<Plan>? = null
                // Any non-zero flag means the list is present. A size of 0 gives an empty
                // ArrayList rather than null.
                if (inPar.readInt() != 0) {
                    val size = inPar.readInt()
                    userPlan = ArrayList(size)
                    for (i in 0 until size) {
                        userPlan.add(Plan.CREATOR.createFromParcel(inPar))
                    }
                }

                var userFinishPlan: ArrayList<Plan>? = null
                if (inPar.readInt() != 0) {
                    val size = inPar.readInt()
                    userFinishPlan = ArrayList(size)
                    for (i in 0 until size) {
                        userFinishPlan.add(Plan.CREATOR.createFromParcel(inPar))
                    }
                }

                var userDailyPlan: ArrayList<PlanContent>? = null
                if (inPar.readInt() != 0) {
                    val size = inPar.readInt()
                    userDailyPlan = ArrayList(size)
                    for (i in 0 until size) {
                        userDailyPlan.add(PlanContent.CREATOR.createFromParcel(inPar))
                    }
                }

                // The version is read as the last argument, after all list sections, which matches
                // where writeToParcel put it.
                return PlanSyncModel(
                        userPlan,
                        userFinishPlan,
                        userDailyPlan,
                        inPar.readInt()
                )
            }

            override fun newArray(size: Int): Array<PlanSyncModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
