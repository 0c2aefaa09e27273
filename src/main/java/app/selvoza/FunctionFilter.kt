package app.selvoza

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor

interface FunctionFilter {
    fun isFunctionIncluded(classDescriptor: ClassDescriptor, functionDescriptor: SimpleFunctionDescriptor): Boolean

    /**
     * Keeps every function.
     */
    object AcceptAllFilter : FunctionFilter {
        override fun isFunctionIncluded(classDescriptor: ClassDescriptor, functionDescriptor: SimpleFunctionDescriptor): Boolean = true
    }

    /**
     * Drops functions carrying the kotlin.internal.PlatformDependent annotation; the class
     * descriptor argument is never consulted.
     */
    object ExcludePlatformDependentFilter : FunctionFilter {
        override fun isFunctionIncluded(classDescriptor: ClassDescriptor, functionDescriptor: SimpleFunctionDescriptor): Boolean =
            !functionDescriptor.annotations.hasAnnotation(PlatformDependentIds.platformDependentClassId)
    }
}
