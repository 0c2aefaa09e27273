/*
 * Decides per class and function whether a function is kept; two stateless implementations are
 * nested inside.
 */
package app.selvoza

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.p0_2

interface FunctionFilter {
    fun isFunctionIncluded(classDescriptor: ClassDescriptor, functionDescriptor: p0_2): Boolean

    /**
     * Keeps every function regardless of its class.
     */
    object AcceptAllFilter : FunctionFilter {
        override fun isFunctionIncluded(classDescriptor: ClassDescriptor, functionDescriptor: p0_2): Boolean = true
    }

    /**
     * Drops a function when the annotations call with the kotlin.internal.PlatformDependent id
     * returns true.
     */
    object ExcludePlatformDependentFilter : FunctionFilter {
        override fun isFunctionIncluded(classDescriptor: ClassDescriptor, functionDescriptor: p0_2): Boolean =
            !functionDescriptor.annotations.s(PlatformDependentIds.platformDependentClassId)
    }
}
