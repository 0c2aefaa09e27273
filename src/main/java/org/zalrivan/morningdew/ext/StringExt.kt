/*
 * Hands the receiver string to LinkOpener.openUrl and does nothing else.
 */
package org.zalrivan.morningdew.ext

import org.zalrivan.morningdew.util.LinkOpener

fun String.showMessage() {
    LinkOpener.openUrl(this)
}
