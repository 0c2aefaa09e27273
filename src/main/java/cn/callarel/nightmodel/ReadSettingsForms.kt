package cn.callarel.nightmodel

import org.zalrivan.morningdew.home.readsetting.ReadSettings

/*
 * ReadSettings' theme values read in getter form.
 */

fun ReadSettings.getThemeType(): Int = theme

fun ReadSettings.getThemeSepia(): Int = themeSepia
