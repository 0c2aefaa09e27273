/*
 * A single process-wide mutable integer, starting at 7, exposed statically.
 */
package app.runtime

object IntHolder {
    @JvmStatic
    var value: Int = 7
}
