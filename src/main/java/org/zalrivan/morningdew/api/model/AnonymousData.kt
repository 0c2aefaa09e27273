package org.zalrivan.morningdew.api.model

import com.blankj.utilcode.util.o_2

/**
 * Both defaults are evaluated per instance; sequence is a var and may be replaced later.
 */
data class AnonymousData(
    var sequence: String = o_2.b().d(),
    val platform: String = "android",
)
