/*
 * Encrypts strings for request headers with AES in CBC mode under a fixed key and IV, both read as
 * UTF-8 bytes, and returns the ciphertext as single-line Base64.
 */
package com.veltazo.mzhd.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * 请求头加密（tv-aid、tv-bundle）：AES/CBC/PKCS5Padding，结果Base64（不换行，可直接放入Header）
 */
object AESUtil {
    // 与服务端约定的16位密钥和偏移量
    private const val AES_KEY = "YOUR_AES_KEY_16B"
    private const val AES_IV = "YOUR_AES_IV_16B_"
    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"

    fun encryptAES(content: String): String {
        try {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(
                Cipher.ENCRYPT_MODE,
                SecretKeySpec(AES_KEY.toByteArray(Charsets.UTF_8), "AES"),
                IvParameterSpec(AES_IV.toByteArray(Charsets.UTF_8))
            )
            // PKCS5 padding rounds up to whole 16-byte blocks, so a 5-byte input gives 16 bytes of
            // ciphertext, which Base64 turns into 24 characters.
            val encrypted = cipher.doFinal(content.toByteArray(Charsets.UTF_8))
            return Base64.encodeToString(encrypted, Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This is reached only after an exception has been printed, so any failure returns an
        // empty string instead of throwing.
        return ""
    }
}
