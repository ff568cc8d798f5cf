/*
 * Pairs the account list given at construction with the reply's "profiles" array and hands both to
 * IdAccountProfile.fromAccountsAndJson. getJSONArray throws when "profiles" is missing or is not
 * an array.
 */
package com.sellerex.id.api

import com.sellerex.id.IdAccount

import com.sellerex.id.model.IdAccountProfile
import org.json.JSONObject

internal class ProfileListParser(private val list: List<IdAccount>) : (JSONObject) -> List<IdAccountProfile> {
    override fun invoke(data: JSONObject): List<IdAccountProfile> {
        return (IdAccountProfile.fromAccountsAndJson(list, data.getJSONArray("profiles")))
    }

}
