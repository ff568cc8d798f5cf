package com.sellerex.id.ui.profile_v1

import com.sellerex.id.SupercellId

/**
 * Sets every subscription at once rather than one key, and passes back the API result.
 */
internal class SharedServiceDefaultAction(private val defaultValue: Boolean) : () -> Any? {
    override fun invoke(): Any? = SupercellId.sharedServices.accountApi.setMarketingAccepted(defaultValue)
}
