package org.zalrivan.morningdew.config

object RsaKeys {
    /**
     * Each value is created on first access and kept after that.
     */
    val secretSeed by lazy { "YOUR_SECRET_SEED" }

    /**
     * Keys are kept in their encoded string form and are not parsed here.
     */
    val publicKeyA by lazy {
        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCPBgJVFl2nPLEckYpFb5VkOWgcBMOFC7jBeJR6QieSrKZlnf656/YTlQcRsgF3/XoVNca4uOxz3Vbqz3lAYPm4KwOR6zgHjvi8SxwDsvyjKwJwe9WZNwaLd9RmHejx1Rx3Ap9Y6gjNjGS5ubVjtb4JUr7bW/mvNZufDK6LhA2whQIDAQAB"
    }

    val publicKeyB by lazy {
        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCcrQv8JU/+UZ78BsiBrFTT1RYzupv9GmUPPbAxZHVaeYk2srP+RaMuGQir8KPegE533d1oHOQXbYeHktRR2koVHAF5+yteLfIHk2gNc04kGoZ0M+yOv5EpsNF17Yo4krGU3DCIBSgw5COvLr2dSMmqmQ6YdaUHBC5WpItdIjysbQIDAQAB"
    }

    val privateKey by lazy {
        "YOUR_PRIVATE_KEY"
    }
}
