/*
 * Holds a view's x and y position and its size as a Parcelable record, with every field defaulting
 * to zero.
 */
package org.zalrivan.morningdew.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ViewInfo(var xLocation: Int = 0,
                    var yLocation: Int = 0,
                    var width: Int = 0,
                    var height: Int = 0) : Parcelable
