package binder

/**
 * Marks an activity that ActivityBinder.bind keeps as the bound instance of its class.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class BindActivity
