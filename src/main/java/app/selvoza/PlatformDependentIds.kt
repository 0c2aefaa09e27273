package app.selvoza

import kotlin.reflect.jvm.internal.impl.name.FqName

object PlatformDependentIds {
    /**
     * Annotation name matched by ExcludePlatformDependentFilter against each function's
     * annotations.
     */
    val platformDependentClassId = FqName("kotlin.internal.PlatformDependent")
}
