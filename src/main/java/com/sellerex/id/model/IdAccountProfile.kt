/*
 * Builds one profile for each known account from a JSON array of profile objects, matching entries
 * to accounts by their "scid" field. Entries that are not objects, name an unknown account or fail
 * to parse are skipped. Any account left without a parsed entry gets a profile with null name,
 * avatar and connected system. The result follows the order of the input account list.
 */
package com.sellerex.id.model

import com.sellerex.id.IdAccount
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal data class IdAccountProfile(
    val account: IdAccount,
    val name: String?,
    val avatarImage: String?,
    val connectedSystem: IdConnectedSystem?,
) {
    companion object {
        fun fromAccountsAndJson(accounts: List<IdAccount>, data: JSONArray): List<IdAccountProfile> {
            val accountsMap = accounts.associateBy { it.supercellId }
            val profilesMap = mutableListOf<IdAccountProfile>().apply {
                for (i in 0 until data.length()) {
                    try {
                        data.optJSONObject(i)?.let { data ->
                            add(IdAccountProfile(data, accountsMap))
                        }
                    } catch (e: JSONException) {
                        e.localizedMessage
                    }
                }
            }.associateBy { it.account.supercellId }

            // Accounts without a parsed profile get an empty one
            return accounts.map { account ->
                profilesMap[account.supercellId] ?: IdAccountProfile(account, null, null, null)
            }
        }
    }

    internal constructor(data: JSONObject, supercellIdToAccount: Map<String, IdAccount>) : this(
        supercellIdToAccount[data.getString("scid")] ?: throw JSONException("Account not found"),
        data.opt("name") as? String,
        data.opt("avatarImage") as? String,
        data.optJSONObject("connectedSystem")?.let { IdConnectedSystem(it) },
    )
}
