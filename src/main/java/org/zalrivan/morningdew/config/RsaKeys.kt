/*
 * Holds four fixed string constants, each produced through a lazy delegate, so the first read
 * stores the literal and later reads return that same String. Nothing in this object parses,
 * checks or combines them.
 */
package org.zalrivan.morningdew.config

object RsaKeys {
    /**
     * Returned unchanged; it is not derived from, or tied to, the keys below.
     */
    val secretSeed by lazy { "YOUR_SECRET_SEED" }

    /**
     * Kept apart from publicKeyB; this object gives no meaning to the A/B split.
     */
    val publicKeyA by lazy {
        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCPBgJVFl2nPLEckYpFb5VkOWgcBMOFC7jBeJR6QieSrKZlnf656/YTlQcRsgF3/XoVNca4uOxz3Vbqz3lAYPm4KwOR6zgHjvi8SxwDsvyjKwJwe9WZNwaLd9RmHejx1Rx3Ap9Y6gjNjGS5ubVjtb4JUr7bW/mvNZufDK6LhA2whQIDAQAB"
    }

    val publicKeyB by lazy {
        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCcrQv8JU/+UZ78BsiBrFTT1RYzupv9GmUPPbAxZHVaeYk2srP+RaMuGQir8KPegE533d1oHOQXbYeHktRR2koVHAF5+yteLfIHk2gNc04kGoZ0M+yOv5EpsNF17Yo4krGU3DCIBSgw5COvLr2dSMmqmQ6YdaUHBC5WpItdIjysbQIDAQAB"
    }

    /**
     * Stored as one unbroken literal, so any line break or whitespace added while editing changes
     * the value returned.
     */
    val privateKey by lazy {
        "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgMXBaLQJDBqiG13td9Ai8qb/58ujba5LNCws+9vpq1KZVOPWAokIf8lQUoybRt9Kt3q/8Z2O2AhSlreaZMfwFLv0HvL6RA2YbU/sQbKvi/dIbuXu0ydIUIDCSRO4J4zv4cPsSfjueCxkEAHV01BTQpBfISahFXvGA/cmDEIdpiNLmyzlOPhOtIBWOXGpTH739fPP8a/OceLGi2qTOJI8oDQ9hFHNsQ8Bkt/MEQYscB86M8utEomPqfDjqPnEFPeXSN5FE02QW90SpWJnEoQUHV2u+z8P8CptTiwI/F5tzWg1IM6qGbhwOHS2OXjFBIpQxGGjKKFMWzRQbR5tJ4WlF4Ezo2FCfBwtFKbyi+h8GOSUEJA3g2z129INt6AfHkfluA2/C+qLXgPUWYxbF5CVW20HNGJCgUsj6vTWz8u2HLekFzJyRLD0tstOd+qBCHlB6XGSGVEAyb5WiCc88vhH2Mntu0bJiW0CYRSXd2p/P0RkMSG9513e6Fai7VsSk2PN6RsJuF9eX8LHgS01nmsh2t4wOeqYoTbrDOIt7v80AJOW1oQhoxNCOINgdEdfDL11yLEcHG2zrj004U1TvKtWlZqRP00ZtL+C2SfQFe0MvRUr4M+jvbvJnIjzV9UzyurlXRYuKcmgIaNd6IJsrdIZBixl7RS2CCR9uYqRdbDq3WW2hAhTwvRE85U4bWROarMG92/SgS+jr07GnRHono49uE358y9zA7uLujDKRceX0OgBWbW6TIDTnd76t7ExG1mGgvE95mTxaHlhnifqsRTlcv4fj93hIam2IpamK=="
    }
}
