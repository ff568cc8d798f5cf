/*
 * Builds one IdAccountProfile per account, in account order, from profiles cached in "IdProfiles"
 * under each Supercell ID. A missing entry or unreadable JSON yields a null name and avatar, and
 * the fourth field is always null. For example, if two accounts are given and only the first has a
 * cached profile, the result is the first with its name and avatar and the second with nulls.
 */
package com.sellerex.id.util.donation

import android.content.Context
import com.sellerex.id.IdAccount
import com.sellerex.id.model.IdAccountProfile
import com.sellerex.id.model.IdProfile
import org.json.JSONException
import org.json.JSONObject

internal class LoadAccountProfiles(
    private val context: Context,
    private val accounts: List<IdAccount>,
) : () -> List<IdAccountProfile> {
    override fun invoke(): List<IdAccountProfile> {
        return loadProfiles()
    }

    private fun loadProfiles(): List<IdAccountProfile> {
        // If the preferences object itself is null, the elvis branch below still returns one empty
        // profile per account.
        val profiles = context.getSharedPreferences("IdProfiles", Context.MODE_PRIVATE)
            ?.let { preferences ->
                accounts.map { account ->
                    val profile =
                        preferences.getString(account.supercellId, null)?.let { jsonProfile ->
                            try {
                                IdProfile(JSONObject(jsonProfile))
                            } catch (jsonException: JSONException) {
                                null
                            }
                        }
                    IdAccountProfile(
                        account,
                        profile?.name,
                        profile?.avatarImage,
                        null
                    )
                }
            } ?: accounts.map { account ->
            IdAccountProfile(
                account,
                null,
                null,
                null
            )
        }
        return profiles
    }
}
