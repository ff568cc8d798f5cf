/*
 * Wraps the accepted flag as a callable that starts a new setMarketingAccepted request each time
 * it is invoked and returns its Deferred result.
 */
package com.sellerex.id.ui.profile_v1

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSubscriptions
import kotlinx.coroutines.Deferred

internal class SetMarketingAcceptedAction(private val accepted: Boolean) : () -> Deferred<IdSubscriptions> {
    override fun invoke(): Deferred<IdSubscriptions> = SupercellId.sharedServices.accountApi.setMarketingAccepted(accepted)
}
