package com.sellerex.id.util

import android.content.Context
import com.sellerex.id.IdAccount

/**
 * The signed-in accounts of one environment, kept in the SDK's encrypted preferences.
 */
internal class PersistentAccountStorage(private val context: Context, val environment: String) {
    private val key = "accounts-$environment"

    val accounts: List<IdAccount>
        get() = IdAccount.listFromJson(PreferenceStores.get(context).preferenceStore[key])

    fun saveAccounts(accounts: List<IdAccount>) {
        PreferenceStores.get(context).preferenceStore[key] = IdAccount.listToJson(accounts)
    }

    fun clear() {
        PreferenceStores.get(context).preferenceStore[key] = null
    }
}
