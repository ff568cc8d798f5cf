package com.sellerex.id.util

import android.content.Context

/**
 * The accounts that one environment left in the SDK's encrypted preferences; cleared when the
 * game keeps its accounts in internal storage.
 */
internal class PersistentAccountStorage(private val context: Context, val environment: String) {
    private val key = "accounts-$environment"

    fun clear() {
        PreferenceStore.getInstance(context, "SupercellId")[key] = null
    }
}
