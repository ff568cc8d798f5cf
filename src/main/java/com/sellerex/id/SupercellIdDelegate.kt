package com.sellerex.id

/**
 * Callbacks from the ID SDK to the game.
 */
interface SupercellIdDelegate {
    /**
     * Called when the shop items and claims have updated.
     * Parameters:
     * - products – the supported products.
     * - donations – a list of donations the user can respond to with `respondToDonationResult`.
     * - claims – a list of purchases in pending state.
     */
    fun setShopItems(
        products: Array<IdShopProduct>,
        donations: Array<IdShopDonation>,
        claims: Array<IdShopClaimInProgress>
    )

    /**
     * Result of responding to a donation.
     * Parameters:
     * - donationId – an identifier of the donation
     * - error – an optional error message
     */
    fun respondToDonationResult(donationId: String, error: String?)

    /**
     * Whether personalised offers are enabled.
     */
    val isPersonalisedOffersEnabled: Boolean

    /**
     * Result of completing a shop item claim; error is null on success.
     */
    fun completeClaimShopItemResult(itemId: String, error: String?)

    /**
     * Result of claiming a shop item: its claim token, or the error.
     */
    fun claimShopItemResult(itemId: String, claimToken: String?, error: String?)

    /**
     * Sets the player's profile.
     *
     * @param name Nickname of the player in the game.
     * @param badge Badge used in the game.
     */
    fun setProfile(name: String, badge: String)

    /**
     * A list of friends has been loaded.
     */
    fun friends(friends: Array<IdFriend>)

    /**
     * The list of friends has changed.
     *
     * @param friends The updated list of friends.
     */
    fun friendsChanged(friends: Array<IdFriend>)

    /**
     * List of friends has failed to load.
     */
    fun friendsFailed()

    /**
     * Games connected to the player's account have been loaded.
     *
     * @param connectedGamesRaw An array of info about connected games.
     */
    fun connectedGames(connectedGamesRaw: Array<IdConnectedGame>)

    /**
     * Connected games have failed to load.
     */
    fun connectedGamesFailed()

    /**
     * Sets the notification badge.
     */
    fun setNotificationBadge(showDotIndicator: Boolean, notificationCount: Int)

    /**
     * An account has been loaded.
     */
    fun loadAccount(
        accountDataRaw: String,
        accountDataSignature: String,
        loginResultMessage: String,
        isAdultAccount: Boolean
    )

    /**
     * An account has been bound.
     */
    fun bindAccount(
        accountDataRaw: String,
        accountDataSignature: String,
        bindResultMessage: String,
        suggestedBindNickname: String,
        isAdultAccount: Boolean
    )

    /**
     * A session needs to be ended – the player has logged out.
     */
    fun logOut()

    /**
     * Avatar image data has been loaded.
     * Parameters:
     * - imageData – the image data
     * - maxWidth – maximum width of the image
     * - maxHeight – maximum height of the image
     */
    fun avatarImageData(
        imageData: ByteArray,
        maxWidth: Int,
        maxHeight: Int,
        physicalDpi: Int,
        scidToken: String
    )

    /**
     * Returns ingame friends.
     */
    fun getIngameFriends(): Array<IdIngameFriend>

    /**
     * The ID window was closed.
     */
    fun windowDidDismiss()

    /**
     * Opens the Self Help portal, if available.
     */
    fun openSelfHelpPortal()

    /**
     * Determines, whether the Self Help portal is available or not.
     */
    fun isSelfHelpPortalAvailable(): Boolean

    /**
     * Should return config
     */
    fun getConfig(): IdConfiguration

    /**
     * Purchases for this game arrived while it runs, one entry per product with its count.
     */
    fun purchasesReceivedNotification(products: Array<IdShopProduct>) {}

    /**
     * A donation for this game arrived; called when the game shows its own notification for it
     * (IdConfiguration.gameShowsDonationReceivedNotification).
     */
    fun donationReceivedNotification(donation: IdShopDonation) {}
}
