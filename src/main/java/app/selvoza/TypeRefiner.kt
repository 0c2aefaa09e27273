/*
 * Contract for adjusting a computed type for a given class id.
 */
package app.selvoza

import aa.b_2
import kotlin.reflect.jvm.internal.impl.types.i0

interface TypeRefiner {
    fun refineType(classId: b_2, computedType: i0): i0

    /**
     * Ignores the class id and returns the computed type unchanged.
     */
    object IdentityTypeRefiner : TypeRefiner {
        override fun refineType(classId: b_2, computedType: i0): i0 = computedType
    }
}
