/*
 * Prints a message to standard output, prefixed with the receiver's simple class name.
 */
package org.zalrivan.morningdew.util

fun Any.print(msg: Any?) {
    val clsName = this::class.java.simpleName
    println("$clsName $msg")
}
