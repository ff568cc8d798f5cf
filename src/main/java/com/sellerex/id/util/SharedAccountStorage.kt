package com.sellerex.id.util

import android.content.Context
import com.sellerex.id.IdAccount
import com.sellerex.id.SharedDataClient.requestSharedData

/**
 * Accounts of one environment shared between this game and its sibling apps: the ones this app
 * saves are answered to the siblings' requests, and refresh adds the ones the siblings answer.
 */
internal class SharedAccountStorage(private val context: Context, val environment: String) {
    private val key = "sharedAccounts-$environment"

    var accounts: List<IdAccount>? = IdAccount.listFromJson(PreferenceStore.getInstance(context, "SupercellId")[key])
        private set

    fun saveAccounts(accounts: List<IdAccount>) {
        PreferenceStore.getInstance(context, "SupercellId")[key] = IdAccount.listToJson(accounts)
        this.accounts = accounts
    }

    fun refresh() {
        context.requestSharedData(key).success { answers ->
            val own = IdAccount.listFromJson(PreferenceStore.getInstance(context, "SupercellId")[key])
            accounts = (own + answers.flatMap(IdAccount::listFromJson)).distinctBy { it.supercellId }
        }
    }
}
