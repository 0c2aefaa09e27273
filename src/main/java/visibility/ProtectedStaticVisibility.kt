/*
 * Singleton b1_2 named "protected_static" with flag true, overriding only b() and d(), so a()
 * comes from b1_2.
 */
package visibility

import kotlin.reflect.jvm.internal.impl.descriptors.a1_2
import kotlin.reflect.jvm.internal.impl.descriptors.b1_2

object ProtectedStaticVisibility : b1_2("protected_static", true) {
    override fun b(): String = "protected/*protected static*/"

    override fun d(): b1_2 = a1_2.g_2.c
}
