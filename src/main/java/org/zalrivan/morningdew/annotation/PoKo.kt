/*
 * Declares a marker annotation with no members that stays visible to reflection at runtime.
 */
package org.zalrivan.morningdew.annotation

@Retention(AnnotationRetention.RUNTIME)
annotation class PoKo
