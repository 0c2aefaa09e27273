package app.selvoza

import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassConstructorDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor
import kotlin.reflect.jvm.internal.impl.types.KotlinType

/**
 * Member lookups for a single class descriptor: constructors, supertypes, functions by name, and
 * nested class names.
 */
interface ClassMemberSource {
    fun getConstructors(classDescriptor: ClassDescriptor)
        : Collection<ClassConstructorDescriptor>

    fun getSupertypes(classDescriptor: ClassDescriptor)
        : Collection<KotlinType>

    fun getFunctionsByName(name: Name, classDescriptor: ClassDescriptor)
        : Collection<SimpleFunctionDescriptor>

    fun getNestedClassNames(classDescriptor: ClassDescriptor): Collection<Name>

    /**
     * Null-object source: every lookup returns an empty list, so callers need no null checks and
     * see a class with no members.
     */
    object EmptyClassMemberSource : ClassMemberSource {
        override fun getConstructors(classDescriptor: ClassDescriptor)
            : Collection<ClassConstructorDescriptor> = emptyList()

        override fun getSupertypes(classDescriptor: ClassDescriptor)
            : Collection<KotlinType> = emptyList()

        override fun getFunctionsByName(name: Name, classDescriptor: ClassDescriptor)
            : Collection<SimpleFunctionDescriptor> = emptyList()

        override fun getNestedClassNames(classDescriptor: ClassDescriptor)
            : Collection<Name> = emptyList()
    }
}
