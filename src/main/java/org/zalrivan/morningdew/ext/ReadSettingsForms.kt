package org.zalrivan.morningdew.ext

import org.zalrivan.morningdew.home.readsetting.ReadSettings

/*
 * ReadSettings' font sizes read in getter form.
 */

fun ReadSettings.getDefaultFontSize(): Int = defaultFontSize

fun ReadSettings.getBaseFontSize(): Int = baseFontSize
