/*
 * Returns the name of whichever thread calls it, read at call time.
 */
package app.runtime

object ThreadNames {
    fun currentThreadName(): String = Thread.currentThread().name
}
