/*
 * Contract for finding a class descriptor by class id, testing whether a package has a named
 * member, and listing a package's classes.
 */
package app.selvoza

import aa.b_2
import aa.c_2
import aa.e_2
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor

interface ClassDescriptorResolver {
    fun findClass(classId: b_2): ClassDescriptor
    fun hasMember(packageFqName: c_2, name: e_2): Boolean
    fun getClassesInPackage(packageFqName: c_2): Collection<ClassDescriptor>
}
