/*
 * Integer status codes, each a lazily cached literal; the private ones cannot be read from outside
 * this object.
 */
package org.zalrivan.morningdew.config

object ResultCodes {
    val statusCode1001 by lazy { 1001 }
    val statusCode1000 by lazy { 1000 }
    val statusSuccess by lazy { 1 }
    private val statusNone by lazy { -1 }
    val statusCode603 by lazy { 603 }
    val statusCode604 by lazy { 604 }
    val statusCode605 by lazy { 605 }
    val statusCode606 by lazy { 606 }
    val statusCode607 by lazy { 607 }
    val statusCode608 by lazy { 608 }
    /**
     * Error values are stored negated: the name says 901, but the value is -901.
     */
    val errorCode901 by lazy { -901 }
    private val errorCode902 by lazy { -902 }
    private val errorCode903 by lazy { -903 }
}
