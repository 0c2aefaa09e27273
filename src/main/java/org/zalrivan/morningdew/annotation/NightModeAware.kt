package org.zalrivan.morningdew.annotation

/**
 * Marks an activity that NightModelManager updates in place on a day/night switch instead of
 * recreating it. Kept at runtime so it can be read through reflection.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class NightModeAware
