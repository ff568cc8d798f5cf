package com.sellerex.id.api

import com.sellerex.id.model.IdInfo
import com.sellerex.id.model.IdSubscriptions
import com.sellerex.id.util.then

internal open class AccountApi(url: String, accessToken: String?) : BaseApiClient(url, accessToken) {
    fun reconfigure(url: String, accessToken: String?) = configure(url, accessToken)

    fun getAccountInfo() =
        post("/api/account/info.get")
            .then(::handleResponseData)
            .then(::IdInfo)

    fun getAccountSettings() =
        post("/api/account/settings.get")
            .then(::handleResponseData)
            .then(IdSubscriptions.Companion::fromJson)

    fun setMarketingAccepted(value: Boolean) =
        post("/api/account/settings.set", mapOf("accept_marketing" to if (value) "true" else "false"))
            .then(::handleResponseData)
            .then(IdSubscriptions.Companion::fromJson)

    fun setMarketingConsent(scopeId: String, value: Boolean) =
        post("/api/account/settings.setConsent", mapOf("marketing_scope" to scopeId, "marketing_scope_consent" to if(value) "true" else "false"))
            .then(::handleResponseData)
            .then(IdSubscriptions.Scope.Companion::fromJson)
}
