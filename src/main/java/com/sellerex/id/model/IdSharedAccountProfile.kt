/*
 * Builds profiles for shared accounts from a JSON array. Each entry's "scid" is matched to the
 * caller's IdAccount objects with the same supercellId. parseList groups the accounts once, then
 * constructs each array object against that map. An entry is dropped when it is not an object,
 * lacks a required field, or matches no account.
 */
package com.sellerex.id.model

import com.sellerex.id.IdAccount
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal data class IdSharedAccountProfile private constructor(
    val accounts: List<IdAccount>,
    val scid: String,
    val name: String?,
    val avatarImage: String?,
    val connectedSystems: List<IdConnectedSystem>
) {

    /**
     * findAccounts runs first, so an unmatched scid aborts before the remaining fields are read;
     * "connectedSystems" is required.
     */
    constructor(data: JSONObject, supercellIdToAccounts: Map<String, List<IdAccount>>) : this(
        findAccounts(data, supercellIdToAccounts),
        data.getString("scid"),
        data.opt("name") as? String,
        data.opt("avatarImage") as? String,
        IdConnectedSystem.fromJsonArray(data.getJSONArray("connectedSystems"))
    )


    companion object {
        // An unmatched scid is reported as a JSONException so that parseList's single catch skips
        // that entry.
        private fun findAccounts(
            data: JSONObject,
            supercellIdToAccounts: Map<String, List<IdAccount>>
        ) =  supercellIdToAccounts[
            data.getString("scid")] ?: throw JSONException("Account not found")

        fun parseList(
            accounts: List<IdAccount>,
            data: JSONArray,
        ): List<IdSharedAccountProfile> {

            // Accounts with equal supercellId share one list in input order; for example, two
            // accounts with id "a" give "a" mapped to both.
            val newMap = accounts.groupBy { it.supercellId }

            return  mutableListOf<IdSharedAccountProfile?>().apply {
                for (i in 0 until data.length()) {
                    add(
                        try {
                            data.optJSONObject(i)?.let {
                                IdSharedAccountProfile(it, newMap)
                            }
                        } catch (e: JSONException) {
                            // robustness against payloads with missing fields
                            e.localizedMessage
                            null
                        }
                    )
                }
            }.filterNotNull()
        }
    }
}
