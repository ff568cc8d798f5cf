package com.sellerex.id.util

import android.content.Context
import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Shared preferences whose values are AES-encrypted with a key derived from the passphrase, and
 * whose keys are stored as SHA-256 hashes when hashKeys is set.
 */
internal class SecurePreferences(context: Context, preferenceName: String, passphrase: String, private val hashKeys: Boolean) {
    private val preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)

    private val secretKey by lazy {
        val salt = MessageDigest.getInstance("SHA-256").digest((context.packageName + preferenceName).toByteArray())
        val spec = PBEKeySpec(passphrase.toCharArray(), salt, 1000, 256)
        SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).encoded, "AES")
    }

    /**
     * A null value removes the key.
     */
    fun put(key: String, value: String?) {
        val editor = preferences.edit()
        if (value == null) editor.remove(storedKey(key)) else editor.putString(storedKey(key), encrypt(value))
        editor.apply()
    }

    /**
     * A missing or unreadable value reads as "".
     */
    fun getString(key: String): String {
        val stored = preferences.getString(storedKey(key), null) ?: return ""
        return try {
            decrypt(stored)
        } catch (e: Exception) {
            ""
        }
    }

    private fun storedKey(key: String) =
            if (hashKeys) Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(key.toByteArray()), Base64.NO_WRAP) else key

    // The random IV is stored in front of the cipher text.
    private fun encrypt(value: String): String {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, secretKey, IvParameterSpec(iv)) }
        return Base64.encodeToString(iv + cipher.doFinal(value.toByteArray()), Base64.NO_WRAP)
    }

    private fun decrypt(stored: String): String {
        val bytes = Base64.decode(stored, Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.DECRYPT_MODE, secretKey, IvParameterSpec(bytes, 0, 16)) }
        return String(cipher.doFinal(bytes, 16, bytes.size - 16))
    }
}
