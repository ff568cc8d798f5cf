/*
 * Stores string values under string keys in a named preference file, with one shared instance kept
 * through the companion's SingletonHolder. On API 23 and above it uses EncryptedSharedPreferences
 * with an AES-256-GCM master key. Below that, or once creating the encrypted store has failed, it
 * falls back to SecurePreferences with a passphrase derived from the package name. Both backends
 * are lazy, so the first get or set decides which backend the instance uses, and every later call
 * goes to that backend.
 */
package com.sellerex.id.util

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

internal class PreferenceStore(private val context: Context, private val preferenceName: String) {

    companion object : SingletonHolder<PreferenceStore, Context, String>(::PreferenceStore)

    /**
     * EncryptedSharedPreferences needs API level 23 or above.
     */
    private val encryptedPreferences: SharedPreferences? by lazy {
        /**
         * The failure flag is kept in a plain preference file with the same name, so it persists
         * across restarts.
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
                .getBoolean("FAILED_TO_CREATE_ENCRYPTED_SHARED_PREFS", false)
        ) {
            // API version is too low for EncryptedSharedPreferences, or unable to create encrypted shared prefs.
            // If creating encrypted shared prefs has failed once, don't try again.
            null
        } else {
            try {
                val masterKey = MasterKey.Builder(context)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build()

                EncryptedSharedPreferences.create(
                    context,
                    preferenceName,
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
            } catch (e: Exception) {
                // Remember the failure in normal shared prefs.
                context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
                    .edit { putBoolean("FAILED_TO_CREATE_ENCRYPTED_SHARED_PREFS", true) }
                // Returning null sends this call and every later call on this instance to
                // securePreferences.
                null
            }
        }
    }

    private val securePreferences: SecurePreferences by lazy {
        // Compute passphrase
        val key = "PASSPHRASE_KEY_GOES_HERE".toCharArray()
        val p = context.packageName
        var passphrase = ""
        // The passphrase has one character per package-name character and is built from the last
        // character backwards. Each character is XORed with the key character at the same index
        // modulo the key length, and its low 5 bits plus 48 give a character from '0' to 'O'.
        for (i in p.indices.reversed()) {
            val c = p[i].code xor key[i % key.size].code
            passphrase += ((c and 31) + 48).toChar()
        }

        // Create secure preferences
        SecurePreferences(context, preferenceName, passphrase, true)
    }

    /**
     * A null value removes the key from the encrypted store, because SharedPreferences treats
     * putString with null as a remove.
     */
    operator fun set(key: String, value: String?) {
        encryptedPreferences
            ?.edit { putString(key, value) }
            ?: securePreferences.put(key, value)
    }

    /**
     * A missing key reads as an empty string from the encrypted store. Because the let block never
     * yields null, securePreferences is used only when encryptedPreferences is null.
     */
    operator fun get(key: String): String {
        return encryptedPreferences
            ?.let { it.getString(key, null) ?: "" }
            ?: securePreferences.getString(key)
    }

}
