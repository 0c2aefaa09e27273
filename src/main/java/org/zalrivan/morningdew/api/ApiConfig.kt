/*
 * Derives the daily-devotion API base URL from the app's server URL each time it is read.
 */
package org.zalrivan.morningdew.api

import org.zalrivan.morningdew.app.App

val dailyDevotionUrl get() = "${App.getAppInstance().getServerUrl()}/dailyDevotion/"
