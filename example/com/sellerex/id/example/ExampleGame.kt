/*
 * An Android activity acts as the host game for the ID SDK. On creation it registers itself with
 * SupercellId as both context and delegate, and it builds its configuration from serverUrl each
 * time one is asked for. Every delegate callback is turned into a text line, kept in the shared
 * callbacks list and printed. serverUrl must be set before onCreate, because setup reads getConfig
 * at once. receiveNotifications pulls pending notifications over HTTPS on a worker thread and
 * hands them to the SDK on the UI thread.
 */
package com.sellerex.id.example

import android.app.Activity
import android.os.Bundle
import com.sellerex.id.IdConfiguration
import com.sellerex.id.IdConnectedGame
import com.sellerex.id.IdFriend
import com.sellerex.id.IdIngameFriend
import com.sellerex.id.IdShopClaimInProgress
import com.sellerex.id.IdShopDonation
import com.sellerex.id.IdShopProduct
import com.sellerex.id.SupercellId
import com.sellerex.id.SupercellIdDelegate
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlin.concurrent.thread
import org.json.JSONObject

/**
 * The host's part, as a game does it: its activity hands the SDK its configuration (pointing at
 * [serverUrl]) through the delegate, sets the SDK up, and prints every callback it receives.
 */
class ExampleGame : Activity(), SupercellIdDelegate {
    /**
     * Companion state is shared by every instance and outlives each one, so a caller can set the
     * address first and read the records afterwards.
     */
    companion object {
        var serverUrl = "https://localhost"
        /**
         * Records are kept in arrival order and never cleared, so they accumulate across activity
         * instances.
         */
        val callbacks = mutableListOf<String>()
    }

    private fun received(callback: String) {
        callbacks.add(callback)
        println("game <- $callback")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // SupercellId keeps this delegate and only a weak reference to the context.
        SupercellId.setup(this, this)
    }

    /**
     * The game's push channel: fetches the notifications the ID servers keep for its player and
     * hands each, as it came, to the SDK on the UI thread.
     */
    fun receiveNotifications() {
        thread {
            val connection = URL("$serverUrl/push").openConnection() as HttpsURLConnection
            connection.setRequestProperty("Authorization", "Bearer ${getConfig().getGameAccountToken()}")
            // This expects {"data":{"notifications":[...]}}. A missing key, bad JSON or a network
            // failure throws on this worker thread, and nothing reaches the SDK.
            val notifications = JSONObject(connection.inputStream.bufferedReader().use { it.readText() }).getJSONObject("data").getJSONArray("notifications")
            runOnUiThread {
                // Each element is written back to JSON text; handleNotification drops unknown or
                // malformed ones.
                for (i in 0 until notifications.length()) SupercellId.handleNotification(this, notifications.getJSONObject(i).toString())
            }
        }
    }

    override fun getConfig() = IdConfiguration.NONE.copy(
        accountApiUrl = serverUrl,
        settingsApiUrl = "$serverUrl/settings",
        eventApiUrl = serverUrl,
        socialApiUrl = serverUrl,
        assetsUrl = "$serverUrl/assets",
        gaTrackingId = "example",
        _gameAccountToken = "game-token",
        gameAccountNickname = "Player",
        game = "magic",
        environment = "prod",
        gameHelpLink = null,
        _socialFeatureEnabled = true
    )

    /**
     * Arrays are turned into lists so the record shows their elements rather than array
     * identities.
     */
    override fun setShopItems(products: Array<IdShopProduct>, donations: Array<IdShopDonation>, claims: Array<IdShopClaimInProgress>) =
        received("setShopItems(products=${products.toList()}, donations=${donations.toList()}, claims=${claims.toList()})")
    override fun respondToDonationResult(donationId: String, error: String?) = received("respondToDonationResult($donationId, $error)")
    override val isPersonalisedOffersEnabled = false
    override fun completeClaimShopItemResult(itemId: String, error: String?) = received("completeClaimShopItemResult($itemId, $error)")
    override fun claimShopItemResult(itemId: String, claimToken: String?, error: String?) = received("claimShopItemResult($itemId, $claimToken, $error)")
    override fun setProfile(name: String, badge: String) = received("setProfile($name, $badge)")
    override fun friends(friends: Array<IdFriend>) = received("friends(${friends.map { it.name }})")
    override fun friendsChanged(friends: Array<IdFriend>) = received("friendsChanged(${friends.map { it.name }})")
    override fun friendsFailed() = received("friendsFailed()")
    override fun connectedGames(connectedGamesRaw: Array<IdConnectedGame>) = received("connectedGames(${connectedGamesRaw.map { it.systemName }})")
    override fun connectedGamesFailed() = received("connectedGamesFailed()")
    override fun setNotificationBadge(showDotIndicator: Boolean, notificationCount: Int) = received("setNotificationBadge($showDotIndicator, $notificationCount)")
    /**
     * The signature is left out of the record.
     */
    override fun loadAccount(accountDataRaw: String, accountDataSignature: String, loginResultMessage: String, isAdultAccount: Boolean) =
        received("loadAccount($accountDataRaw, $loginResultMessage, $isAdultAccount)")
    override fun bindAccount(accountDataRaw: String, accountDataSignature: String, bindResultMessage: String, suggestedBindNickname: String, isAdultAccount: Boolean) =
        received("bindAccount($accountDataRaw, $bindResultMessage, $suggestedBindNickname, $isAdultAccount)")
    override fun logOut() = received("logOut()")
    /**
     * Only the byte count and bounds are recorded; the dpi and token are not.
     */
    override fun avatarImageData(imageData: ByteArray, maxWidth: Int, maxHeight: Int, physicalDpi: Int, scidToken: String) =
        received("avatarImageData(${imageData.size} bytes, ${maxWidth}x$maxHeight)")
    /**
     * The same single in-game friend is returned on every call.
     */
    override fun getIngameFriends() = arrayOf(IdIngameFriend("player-2", null, "Bob", null, null, false))
    override fun windowDidDismiss() = received("windowDidDismiss()")
    override fun openSelfHelpPortal() = received("openSelfHelpPortal()")
    /**
     * The portal is reported as unavailable, so openSelfHelpPortal is only recorded if the SDK
     * calls it anyway.
     */
    override fun isSelfHelpPortalAvailable() = false
}
