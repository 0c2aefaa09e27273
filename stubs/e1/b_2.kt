// Stand-in for an unidentified marker annotation (obfuscated e1.b_2) that some activities carry.
package e1

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class b_2
