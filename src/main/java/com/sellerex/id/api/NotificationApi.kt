/*
 * Acknowledges a notification event by posting the event and its token.
 */
package com.sellerex.id.api

import com.sellerex.id.SupercellId
import com.sellerex.id.util.then

internal open class NotificationApi(url: String, accessToken: String?) : BaseApiClient(url, accessToken) {
    fun reconfigure(url: String, accessToken: String?) = configure(url, accessToken)

    /**
     * Uses the game account token when it is non-empty; otherwise null falls back to the client's
     * own token.
     */
    fun acknowledgeNotification(event: String, token: String) =
        post("/api/event/v1/notification.ack", mapOf("event" to event, "token" to token), SupercellId.sharedServices.config.getGameAccountToken().takeIf { it.isNotEmpty() })
            .then(::handleResponseData)
}
