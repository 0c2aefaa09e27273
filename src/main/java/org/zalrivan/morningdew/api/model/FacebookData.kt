package org.zalrivan.morningdew.api.model

import com.blankj.utilcode.util.o_2

/**
 * Defaults are evaluated on each construction, so sequence calls o_2.b().d() anew per instance.
 */
data class FacebookData(
    var sequence: String = o_2.b().d(),
    val platform: String = "android",
    var firstName: String = "",
    var lastName: String = "",
    var facebook: String = "",
    var email: String = "",
    var fbName: String = ""
)
