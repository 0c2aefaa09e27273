/*
 * Gson exclusion strategy that drops fields named sync, version, baseTitle and dynamicLink from
 * any class it is registered for; it never skips whole classes.
 */
package org.zalrivan.morningdew.plan.sync

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

class SyncFieldExclusionStrategy : ExclusionStrategy {
    override fun shouldSkipClass(clazz: Class<*>?): Boolean {
        return false
    }

    override fun shouldSkipField(f: FieldAttributes?): Boolean {
        return "sync" == f?.name ||
            "version" == f?.name ||
            "baseTitle" == f?.name ||
            "dynamicLink" == f?.name
    }
}
