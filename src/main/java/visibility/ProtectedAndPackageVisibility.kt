/*
 * Singleton b1_2 named "protected_and_package" with flag true, whose a() ranks another b1_2 as 0,
 * null, 1 or -1.
 */
package visibility

import kotlin.reflect.jvm.internal.impl.descriptors.a1_2
import kotlin.reflect.jvm.internal.impl.descriptors.b1_2

object ProtectedAndPackageVisibility : b1_2("protected_and_package", true) {
    override fun a(visibility: b1_2): Int? {
        if (this == visibility) return 0
        // Checked before a1_2.a.b, so a1_2.b_2.c is never ranked 1 or -1.
        if (visibility === a1_2.b_2.c) return null
        return if (a1_2.a.b(visibility)) 1 else -1
    }

    override fun b(): String = "protected/*protected and package*/"

    override fun d(): b1_2 = a1_2.g_2.c
}
