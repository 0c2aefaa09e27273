package app.selvoza

import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor

/**
 * Finds classes by id and answers membership and listing queries per package name.
 */
interface ClassDescriptorResolver {
    fun findClass(classId: ClassId): ClassDescriptor
    fun hasMember(packageFqName: FqName, name: Name): Boolean
    fun getClassesInPackage(packageFqName: FqName): Collection<ClassDescriptor>
}
