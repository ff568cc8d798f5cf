package com.sellerex.id.util

import android.content.Context
import com.sellerex.id.IdAccount

/**
 * The signed-in accounts of one environment, kept in the SDK's encrypted preferences.
 */
internal class PersistentAccountStorage(private val context: Context, val environment: String) {
    private val key = "accounts-$environment"

    val accounts: List<IdAccount>
        get() = IdAccount.listFromJson(PreferenceStore.getInstance(context, "SupercellId")[key])

    fun saveAccounts(accounts: List<IdAccount>) {
        PreferenceStore.getInstance(context, "SupercellId")[key] = IdAccount.listToJson(accounts)
    }

    fun clear() {
        PreferenceStore.getInstance(context, "SupercellId")[key] = null
    }
}
