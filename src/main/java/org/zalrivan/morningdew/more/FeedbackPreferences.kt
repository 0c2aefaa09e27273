/*
 * Persists a feedback type (default 1) and message (default empty) through preference delegates
 * whose keys end with the locale code read when the object is constructed.
 */
package org.zalrivan.morningdew.more

import org.zalrivan.morningdew.delegate.PreferencesDelegateFactory
import org.zalrivan.morningdew.util.LocaleUtil

/**
 * 反馈信息缓存，按语言区分
 */
class FeedbackPreferences {
    var type by PreferencesDelegateFactory.create("feedbackType_${LocaleUtil.getSavedLocaleCode()}", 1)

    var content by PreferencesDelegateFactory.create("feedbackMessage_${LocaleUtil.getSavedLocaleCode()}", "")
}
