/*
 * Wraps JCA ciphers and Android Base64 into string-in, string-out helpers: AES-CBC with PKCS5
 * padding, RSA with PKCS1 padding split into fixed-size blocks, and an MD5 hex digest. Every
 * ciphertext crosses the boundary as Base64 without line wraps, so encryptAes output feeds
 * decryptAes and encryptRsaWithPublicKey output feeds decryptRsaWithPrivateKey. The AES helpers
 * catch every exception and return an empty string, while the RSA helpers let exceptions propagate
 * to the caller.
 */
package org.zalrivan.morningdew.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    /**
     * Flag 2 is Base64.NO_WRAP, the same flag encodeBase64 uses.
     */
    public static byte[] decodeBase64(String str) {
        return Base64.decode(str.getBytes(), 2);
    }

    public static String decryptAes(String data, String key, String iv) {
        try {
            // Key and IV are the raw UTF-8 bytes of the strings, so AES needs a 16, 24 or 32 byte
            // key and a 16 byte IV; otherwise init throws and the method returns an empty string.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            // Mode 2 is Cipher.DECRYPT_MODE; the plaintext is decoded with the platform default
            // charset, the same one encryptAes uses to read its input.
            instance.init(2, secretKeySpec, ivParameterSpec);
            return new String(instance.doFinal(decodeBase64(data)));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a wrong key, bad padding, malformed Base64 or null input,
            // yields an empty string, which looks the same as an empty plaintext.
            return "";
        }
    }

    public static String decryptRsaWithPrivateKey(String data, String key) throws Exception {
        // Null or empty input returns an empty string before any key is parsed.
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        byte[] decodeBase64 = decodeBase64(data);
        // The key string is Base64 of a PKCS#8-encoded private key; a malformed key throws out of
        // this method.
        PrivateKey generatePrivate = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(decodeBase64(key)));
        Cipher instance = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        instance.init(2, generatePrivate);
        // Decrypts in 128-byte slices, the block size of a 1024-bit RSA key, and concatenates each
        // plaintext; a 256-byte input runs the loop twice, at offsets 0 and 128, and stops when
        // offset reaches 256.
        int length = decodeBase64.length;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int offset = 0;
        int blockCount = 0;
        while (length - offset > 0) {
            byte[] doFinal;
            // The first branch takes a full 128-byte slice; the second takes whatever remains,
            // which is the whole input when it is 128 bytes or less.
            if (length - offset > 128) {
                doFinal = instance.doFinal(decodeBase64, offset, 128);
            } else {
                doFinal = instance.doFinal(decodeBase64, offset, length - offset);
            }
            byteArrayOutputStream.write(doFinal, 0, doFinal.length);
            blockCount++;
            // Offset is recomputed from the block count, so it always lands on a multiple of 128.
            offset = blockCount * 128;
        }
        // The result is decoded as UTF-8, matching how encryptRsaWithPublicKey reads its input.
        byte[] toByteArray = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        return new String(toByteArray, "UTF-8");
    }

    public static String decryptRsaWithPublicKey(String data, String key) throws Exception {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        byte[] decodeBase64 = decodeBase64(data);
        // Same block loop as the private-key variant, but the key is Base64 of an X.509
        // SubjectPublicKeyInfo and the cipher decrypts with it, so the input is data produced with
        // the matching private key.
        PublicKey generatePublic = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodeBase64(key)));
        Cipher instance = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        instance.init(2, generatePublic);
        int length = decodeBase64.length;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int offset = 0;
        int blockCount = 0;
        while (length - offset > 0) {
            byte[] doFinal;
            if (length - offset > 128) {
                doFinal = instance.doFinal(decodeBase64, offset, 128);
            } else {
                doFinal = instance.doFinal(decodeBase64, offset, length - offset);
            }
            byteArrayOutputStream.write(doFinal, 0, doFinal.length);
            blockCount++;
            offset = blockCount * 128;
        }
        byte[] toByteArray = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        return new String(toByteArray, "UTF-8");
    }

    public static String encodeBase64(byte[] bytes) {
        // NO_WRAP output has no line breaks, so the string fits in a single-line field.
        return new String(Base64.encode(bytes, 2));
    }

    public static String encryptAes(String data, String key, String iv) {
        // Unlike decryptAes, null or empty plaintext returns an empty string instead of reaching
        // the cipher.
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        try {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            instance.init(1, secretKeySpec, ivParameterSpec);
            // Mode 1 is Cipher.ENCRYPT_MODE and the plaintext is read with the platform default
            // charset; with PKCS5 padding a 5-byte input becomes one 16-byte block, which is 24
            // Base64 characters.
            return encodeBase64(instance.doFinal(data.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String encryptRsaWithPublicKey(String data, String key) throws Exception {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        byte[] bytes = data.getBytes("UTF-8");
        PublicKey generatePublic = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodeBase64(key)));
        Cipher instance = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        instance.init(1, generatePublic);
        // Encrypts in 117-byte slices, the PKCS#1 v1.5 maximum for a 1024-bit key (128 minus 11
        // padding bytes); each slice yields 128 bytes, so 300 input bytes become slices of 117,
        // 117 and 66 and 384 output bytes, which the decrypt helpers split back at 128.
        int length = bytes.length;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int offset = 0;
        int blockCount = 0;
        while (length - offset > 0) {
            byte[] doFinal;
            if (length - offset > 117) {
                doFinal = instance.doFinal(bytes, offset, 117);
            } else {
                doFinal = instance.doFinal(bytes, offset, length - offset);
            }
            byteArrayOutputStream.write(doFinal, 0, doFinal.length);
            blockCount++;
            offset = blockCount * 117;
        }
        byte[] toByteArray = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        return encodeBase64(toByteArray);
    }

    public static String md5Hex(String str) {
        try {
            // The input bytes come from the platform default charset.
            byte[] bytes = str.getBytes();
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.reset();
            instance.update(bytes);
            byte[] digest = instance.digest();
            StringBuffer stringBuffer = new StringBuffer(digest.length * 2);
            for (byte b : digest) {
                // Masking with 255 turns the signed byte into 0..255, and the leading zero keeps
                // each byte at two digits: 0x0A gives 0A and -1 gives FF, so the lowercased result
                // is always 32 characters.
                int i = b & 255;
                if (i < 16) {
                    stringBuffer.append("0");
                }
                stringBuffer.append(Integer.toHexString(i).toUpperCase());
            }
            return stringBuffer.toString().toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Returns null only when no MD5 provider exists, unlike the AES helpers, which return
            // an empty string.
            return null;
        }
    }
}
