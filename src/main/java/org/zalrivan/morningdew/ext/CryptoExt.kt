package org.zalrivan.morningdew.ext

import org.zalrivan.morningdew.config.RsaKeys
import org.zalrivan.morningdew.util.CryptoUtil

/**
 * AES with the secret seed as key and IV; empty or failed input gives "".
 */
fun String?.encryptAes(): String {
    return CryptoUtil.encryptAes(this ?: "", RsaKeys.secretSeed, RsaKeys.secretSeed)
}

fun String?.decryptAes(): String {
    if (this.isNullOrEmpty()) {
        return ""
    }
    return CryptoUtil.decryptAes(this, RsaKeys.secretSeed, RsaKeys.secretSeed)
}

/**
 * Encrypts for the server with its public key.
 */
fun String?.encryptByPublicKey2(): String {
    return encryptByPublicKey2(this ?: "", RsaKeys.publicKeyA)
}

fun encryptByPublicKey2(data: String, key: String): String {
    return try {
        CryptoUtil.encryptRsaWithPublicKey(data, key)
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

/**
 * Decrypts what was encrypted for the app's own key pair; a value it cannot decrypt gives "".
 */
fun String?.decryptByPrivateKey2(): String {
    return decryptByPrivateKey2(this ?: "", RsaKeys.privateKey)
}

fun decryptByPrivateKey2(data: String, key: String): String {
    return try {
        CryptoUtil.decryptRsaWithPrivateKey(data, key)
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

/**
 * Decrypts what the server signed with its private key; a value it cannot decrypt gives "".
 */
fun String?.decryptByPublicKey2(): String {
    return try {
        CryptoUtil.decryptRsaWithPublicKey(this ?: "", RsaKeys.publicKeyA)
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

/**
 * The form an id (user id, device id, sequence) takes in a query: AES, so the same id always gives
 * the same value.
 */
fun String?.toQueryValue(): String {
    return encryptAes()
}

fun String?.encode(): String {
    return CryptoUtil.encodeBase64((this ?: "").toByteArray(Charsets.UTF_8))
}

fun String?.decode(): String {
    if (this.isNullOrEmpty()) {
        return ""
    }
    return String(CryptoUtil.decodeBase64(this), Charsets.UTF_8)
}

fun String.generateMd52(): String {
    return CryptoUtil.md5Hex(this)
}
