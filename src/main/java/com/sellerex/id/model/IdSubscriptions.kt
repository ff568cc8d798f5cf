/*
 * Parses marketing consent data from a JSON object into an email permission flag plus one consent
 * entry per scope, kept in array order.
 */
package com.sellerex.id.model

import org.json.JSONObject

data class IdSubscriptions(val hasEmailMarketingPermission: Boolean, val marketingScopeConsents: List<Scope>) {
    data class Scope(val id: String, val localizedName: String, val hasConsent: Boolean) {
        companion object {
            fun fromJson(json: JSONObject): Scope {
                // All three keys are required; a missing or mistyped one makes the getter throw
                // JSONException.
                return Scope(json.getString("scope_id"),
                        json.getString("scope_localized_name"),
                        json.getBoolean("scope_consent"))
            }
        }
    }

    companion object {
        fun fromJson(json: JSONObject): IdSubscriptions {
            val scopeConsents = json.getJSONArray("marketing_scope_consents")
            // A missing array, or an element that is not an object, throws rather than being
            // skipped.
            return IdSubscriptions(json.getBoolean("email_marketing_permission"), (0 until scopeConsents.length()).map { scopeConsents.getJSONObject(it) }.map(Scope::fromJson))
        }
    }
}
