/*
 * Where the value lives is resolved on every access: if FragmentSupport accepts the target, its
 * arguments come through FragmentArguments; otherwise the target is cast to Activity and its
 * intent extras are used. Reads and writes both go through serializer(), which is chosen again on
 * each call.
 */
package com.github.alrabex.jetpack.arguments

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import java.io.Serializable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property kept in the arguments of [target]: a Fragment's arguments Bundle or an Activity's
 * intent extras, under [name]. [type] picks how the value is stored unless a [serializer] is given.
 * A missing entry reads as [defaultValue]; with no default it throws.
 */
class ArgumentDelegate<T>(
    private val type: Class<in T>,
    private val serializer: ArgumentSerializer<T>?,
    private val target: Any,
    private val name: String,
    private val defaultValue: T?
) : ReadWriteProperty<Any?, T> {

    /**
     * A given serializer wins. Otherwise String and Long must match exactly, and Parcelable is
     * tested before Serializable, so a class implementing both is stored as Parcelable. Any other
     * type throws on the first get or set.
     */
    @Suppress("UNCHECKED_CAST")
    private fun serializer(): ArgumentSerializer<T> = (serializer ?: when {
        String::class.java == type -> StringArgumentSerializer
        java.lang.Long::class.java == type -> LongArgumentSerializer
        Parcelable::class.java.isAssignableFrom(type) -> ParcelableArgumentSerializer
        Serializable::class.java.isAssignableFrom(type) -> SerializableArgumentSerializer
        else -> throw IllegalArgumentException("No argument serializer for ${type.name}")
    }) as ArgumentSerializer<T>

    private fun bundle(): Bundle? = if (FragmentSupport.supports(target)) {
        FragmentArguments.getArguments(target)
    } else {
        (target as Activity).intent.extras
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val bundle = bundle()
        // A null defaultValue means a missing entry throws, so a property cannot fall back to
        // null.
        if (bundle == null || !bundle.containsKey(name)) {
            return defaultValue ?: throw IllegalStateException("Argument $name is missing")
        }
        return serializer().getValue(bundle, name)
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        if (FragmentSupport.supports(target)) {
            // Arguments are created when absent and set back, so the first write also creates the
            // Bundle.
            val bundle = FragmentArguments.getArguments(target) ?: Bundle()
            serializer().putValue(bundle, name, value)
            FragmentArguments.setArguments(target, bundle)
        } else {
            val intent = (target as Activity).intent
            val bundle = intent.extras ?: Bundle()
            serializer().putValue(bundle, name, value)
            // intent.extras gives a copy, so the filled bundle only takes effect once it is
            // written back.
            intent.replaceExtras(bundle)
        }
    }
}
