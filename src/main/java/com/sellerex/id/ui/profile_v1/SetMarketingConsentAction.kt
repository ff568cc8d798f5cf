/*
 * Holds a marketing consent change for one key; each invocation calls the account API again and
 * returns its pending scope.
 */
package com.sellerex.id.ui.profile_v1

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSubscriptions
import kotlinx.coroutines.Deferred

internal class SetMarketingConsentAction(private val key: String, private val consent: Boolean) : () -> Deferred<IdSubscriptions.Scope> {
    override fun invoke(): Deferred<IdSubscriptions.Scope> = SupercellId.sharedServices.accountApi.setMarketingConsent(key, consent)
}
