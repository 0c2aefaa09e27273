package org.zalrivan.morningdew.util

object IntentUrlParser {
    fun parseIntentUrl(intentUrl: String): Pair<String?, String?> {
        val intentPrefix = "intent://"
        val endSuffix = ";end;"

        val cleanUrl = intentUrl.removePrefix(intentPrefix).removeSuffix(endSuffix)
        val parts = cleanUrl.split(";")

        var packageName: String? = null
        var browserFallbackUrl: String? = null

        try {
            for (part in parts) {
                when {
                    // Matched as a prefix, and a later match overwrites an earlier
                    // one.
                    part.startsWith("package=") -> {
                        packageName = part.substringAfter("package=")
                    }

                    // A part starting with the package key is taken by the package branch above.
                    part.contains("S.browser_fallback_url=") -> {
                        var fallbackUrl = part.substringAfter("S.browser_fallback_url=")
                        // 如果browser_fallback_url内还嵌套了一层的url参数，需要进一步提取
                        val nestedUrlStart = fallbackUrl.indexOf("url=")
                        if (nestedUrlStart != -1) {
                            fallbackUrl = fallbackUrl.substring(nestedUrlStart + "url=".length)
                        }
                        browserFallbackUrl = fallbackUrl
                    }
                }
            }
        } catch (e: Exception) {
            // Failures are only logged, and whatever was found before the failure is still
            // returned.
            e.printStackTrace()
        }

        return Pair(packageName, browserFallbackUrl)
    }
}
