/*
 * Wraps account endpoints as asynchronous POST calls, each unwrapping the response's data object
 * through handleResponseData and, for most calls, mapping it into a model. Login and registration
 * take two steps: a send call makes the server deliver a code to the email or phone, then a
 * validate or confirm call posts that code as pin. The confirm calls return a ScidToken.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdInfo
import com.sellerex.id.model.IdLoginValidateResponse
import com.sellerex.id.model.IdSubscriptions
import com.sellerex.id.model.ScidToken
import com.sellerex.id.util.then

internal open class AccountApi(url: String, accessToken: String?) : BaseApiClient(url, accessToken) {
    /**
     * Swaps the base URL and token in place, so later calls on this instance use the new values.
     */
    fun reconfigure(url: String, accessToken: String?) = configure(url, accessToken)

    fun getAccountInfo() =
        post("/api/account/info.get")
            .then(::handleResponseData)
            .then(::IdInfo)

    fun getAccountSettings() =
        post("/api/account/settings.get")
            .then(::handleResponseData)
            .then(IdSubscriptions.Companion::fromJson)

    /**
     * Booleans go on the wire as the strings "true" or "false", as in every form field of this
     * class.
     */
    fun setMarketingAccepted(value: Boolean) =
        post("/api/account/settings.set", mapOf("accept_marketing" to if (value) "true" else "false"))
            .then(::handleResponseData)
            .then(IdSubscriptions.Companion::fromJson)

    fun setMarketingConsent(scopeId: String, value: Boolean) =
        post("/api/account/settings.setConsent", mapOf("marketing_scope" to scopeId, "marketing_scope_consent" to if(value) "true" else "false"))
            .then(::handleResponseData)
            .then(IdSubscriptions.Scope.Companion::fromJson)

    /** Email or phone: exactly one of them is sent. The server sends a code to it. */
    private fun contact(email: String?, phone: String?) = if (email != null) mapOf("email" to email) else mapOf("phone" to (phone ?: ""))

    /**
     * If both email and phone are given, only the email is sent; if both are null, the form
     * carries phone as an empty string.
     */
    fun sendLoginCode(email: String?, phone: String?) =
        post("/api/account/login.send", contact(email, phone))
            .then(::handleResponseData)

    /**
     * The pin is appended to the contact map, so the body holds two fields, such as email and pin.
     */
    fun validateLoginCode(email: String?, phone: String?, pin: String) =
        post("/api/account/login.validate", contact(email, phone) + ("pin" to pin))
            .then(::handleResponseData)
            .then(::IdLoginValidateResponse)

    fun login(email: String?, phone: String?, pin: String) =
        post("/api/account/login.confirm", contact(email, phone) + ("pin" to pin))
            .then(::handleResponseData)
            .then(ScidToken.Companion::fromJson)

    fun sendRegisterCode(email: String?, phone: String?, acceptMarketing: Boolean) =
        post("/api/account/register.send", contact(email, phone) + ("accept_marketing" to if (acceptMarketing) "true" else "false"))
            .then(::handleResponseData)

    /**
     * Both pin and the marketing flag are merged into the contact map, giving three form fields.
     */
    fun register(email: String?, phone: String?, pin: String, acceptMarketing: Boolean) =
        post("/api/account/register.confirm", contact(email, phone) + mapOf("pin" to pin, "accept_marketing" to if (acceptMarketing) "true" else "false"))
            .then(::handleResponseData)
            .then(ScidToken.Companion::fromJson)

    /**
     * The game account data for the ID of scidToken, signed for the game: accountData, signature,
     * message, isAdult, and with a bind token also nickname.
     */
    fun getGameAccount(scidToken: String, bindToken: String?) =
        post("/api/account/game.get", bindToken?.let { mapOf("bind_token" to it) }, scidToken)
            .then(::handleResponseData)
}
