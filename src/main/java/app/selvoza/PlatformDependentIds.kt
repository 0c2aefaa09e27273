/*
 * Holds one constant built once from the kotlin.internal.PlatformDependent name.
 */
package app.selvoza

import aa.c_2

object PlatformDependentIds {
    val platformDependentClassId = c_2("kotlin.internal.PlatformDependent")
}
