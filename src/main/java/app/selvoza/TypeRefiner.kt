package app.selvoza

import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.types.SimpleType

interface TypeRefiner {
    fun refineType(classId: ClassId, computedType: SimpleType): SimpleType

    /**
     * Returns the computed type unchanged; the class id is never used.
     */
    object IdentityTypeRefiner : TypeRefiner {
        override fun refineType(classId: ClassId, computedType: SimpleType): SimpleType = computedType
    }
}
