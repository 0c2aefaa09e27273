package org.zalrivan.morningdew.api.model

import com.blankj.utilcode.util.o_2

/**
 * The sequence default is computed again for every instance built without one; platform is always
 * "android".
 */
data class GoogleData(
        var sequence: String = o_2.b().d(),
        val platform: String = "android",
        var tokens: String? = ""
)
