/*
 * Contract that supplies, for one class descriptor, its constructors, its supertypes, its
 * functions with a given name and its nested class names. A no-op implementation is nested inside.
 */
package app.selvoza

import aa.e_2
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.c_2
import kotlin.reflect.jvm.internal.impl.descriptors.p0_2
import kotlin.reflect.jvm.internal.impl.types.c0_2

interface ClassMemberSource {
    fun getConstructors(classDescriptor: ClassDescriptor)
        : Collection<c_2>

    fun getSupertypes(classDescriptor: ClassDescriptor)
        : Collection<c0_2>

    fun getFunctionsByName(name: e_2, classDescriptor: ClassDescriptor)
        : Collection<p0_2>

    fun getNestedClassNames(classDescriptor: ClassDescriptor): Collection<e_2>

    /**
     * Answers every query with an empty list, so it can stand in wherever a class should
     * contribute no members, and callers need no null checks.
     */
    object EmptyClassMemberSource : ClassMemberSource {
        override fun getConstructors(classDescriptor: ClassDescriptor)
            : Collection<c_2> = emptyList()

        override fun getSupertypes(classDescriptor: ClassDescriptor)
            : Collection<c0_2> = emptyList()

        override fun getFunctionsByName(name: e_2, classDescriptor: ClassDescriptor)
            : Collection<p0_2> = emptyList()

        override fun getNestedClassNames(classDescriptor: ClassDescriptor)
            : Collection<e_2> = emptyList()
    }
}
