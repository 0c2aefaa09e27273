package org.zalrivan.morningdew.config

import org.zalrivan.morningdew.BuildConfig

object DebugConfig {

    /**
     * True in the debug build type.
     */
    @JvmStatic
    fun isDebug(): Boolean = BuildConfig.BUILD_TYPE == "debug"
}
