package com.sellerex.id.util

import android.content.Context

/**
 * Holds the encrypted store whose values are shared with other signed apps; null until the SDK
 * opens it.
 */
internal class PreferenceStores private constructor(val context: Context) {
    var preferenceStore: PreferenceStore? = null

    companion object {
        @Volatile
        private var instance: PreferenceStores? = null

        fun get(context: Context): PreferenceStores =
                instance ?: synchronized(this) { instance ?: PreferenceStores(context.applicationContext).also { instance = it } }
    }
}
