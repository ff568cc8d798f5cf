package com.sellerex.id.ui.profile_v1

import com.sellerex.id.SupercellId

/**
 * Sets a single subscription, selected by key, and passes back whatever the API call returns.
 */
internal class SharedServiceFlagAction(private val key: String, private val defaultValue: Boolean) : () -> Any? {
    override fun invoke(): Any? = SupercellId.sharedServices.accountApi.setMarketingConsent(key, defaultValue)
}
