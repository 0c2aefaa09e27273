/*
 * Classifies the device by smallest screen width: 720dp and up counts as a tablet, and anything
 * narrower counts as a phone.
 */
package org.zalrivan.morningdew.util

import com.blankj.utilcode.util.Utils

fun getSmallestScreenWidthDp(): Int {
    return Utils.getApp().resources.configuration.smallestScreenWidthDp
}

fun isTablet(): Boolean {
    return getSmallestScreenWidthDp() >= 720
}

fun isPhone(): Boolean {
    return !isTablet()
}
