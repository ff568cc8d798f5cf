package com.sellerex.id

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.sellerex.id.model.IdNotification
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.binding.RemoteResourceInterceptor
import com.sellerex.id.ui.ingame.errordialog.ErrorDialog
import com.sellerex.id.util.DensityUpdater
import com.sellerex.id.util.IdSessionManager
import com.sellerex.id.util.JsonConfiguration
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.PreferenceStore
import com.sellerex.id.util.PreferenceStores
import com.sellerex.id.util.RemoteConfigKey
import com.sellerex.id.util.ViewAttributeInterceptor
import com.sellerex.id.util.donation.FriendsStore
import com.sellerex.id.util.donation.ClaimCompletedHandler
import com.sellerex.id.util.donation.ClaimInProgressHandler
import com.sellerex.id.util.subscribe
import com.sellerex.id.util.success
import com.sellerex.id.util.then
import com.sellerex.id.util.thenAsync
import io.github.inflationx.viewpump.ViewPump
import java.lang.ref.WeakReference
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.json.JSONObject

/**
 * What the game calls: it sets the SDK up with its Context and delegate, opens and closes the ID
 * window, and hears back through its delegate.
 */
object SupercellId {
    interface ConfigurationListener {
        fun onMaintenanceChanged(maintenanceMode: Boolean)
        fun onSocialFeatureDisabledChanged(isSocialFeatureDisabled: Boolean)
    }

    var delegate: SupercellIdDelegate? = null
        private set
    var weakContext: WeakReference<Context>? = null
        private set
    internal lateinit var sharedServices: IdSessionManager
        private set
    val isInitialized: Boolean
        get() = this::sharedServices.isInitialized

    var remoteConfiguration = JsonConfiguration(null)
        private set
    var remoteConfigurationPromise: Deferred<JsonConfiguration>? = null
        private set
    private val configurationListeners = mutableListOf<ConfigurationListener>()
    private var window: WeakReference<Activity>? = null

    val currentRegion: String?
        get() = if (isInitialized) sharedServices.config.playerRegion else null

    private lateinit var appContext: Context
    private val preferences: PreferenceStore
        get() = PreferenceStore.getInstance(appContext, "SupercellId")

    /**
     * Sets the SDK up for the game: keeps the delegate, builds the services for the stored account
     * of the delegate's configuration, then loads the remote configuration.
     */
    fun setup(context: Context, delegate: SupercellIdDelegate) {
        this.delegate = delegate
        weakContext = WeakReference(context)
        val config = delegate.getConfig()
        appContext = context.applicationContext
        DensityUpdater.updateDensity(appContext.resources)
        // The store whose values are answered to sibling apps (SharedDataBroadcastReceiver).
        PreferenceStores.get(appContext).preferenceStore = PreferenceStore.getInstance(appContext, "SupercellId")
        sharedServices = IdSessionManager(appContext, config, null)
        // The window's layouts bind their remote texts and images and their view attributes here.
        ViewPump.init(ViewPump.builder().addInterceptor(RemoteResourceInterceptor()).addInterceptor(ViewAttributeInterceptor()).build())
        (appContext as? Application)?.run {
            unregisterActivityLifecycleCallbacks(GameActivityCallbacks)
            registerActivityLifecycleCallbacks(GameActivityCallbacks)
        }
        sharedServices.updateConfiguration(config, accounts.firstOrNull())
        remoteConfigurationPromise = GlobalScope.async(Dispatchers.IO) {
            val connection = URL(config.settingsApiUrl).openConnection() as HttpsURLConnection
            RemoteConfigKey.parse(JSONObject(connection.inputStream.bufferedReader().use { it.readText() }))
        }.also { promise ->
            promise.invokeOnCompletion { error ->
                if (error == null) updateRemoteConfiguration(promise.getCompleted())
            }
        }
    }

    private fun updateRemoteConfiguration(configuration: JsonConfiguration) {
        val maintenanceChanged = configuration.getBoolean(RemoteConfigKey.MAINTENANCE) != remoteConfiguration.getBoolean(RemoteConfigKey.MAINTENANCE)
        remoteConfiguration = configuration
        sharedServices.shop.cacheDuration = configuration.getLong(RemoteConfigKey.SHOP_ITEMS_CACHE_LIFETIME)
        sharedServices.friends.cacheDuration = configuration.getLong(RemoteConfigKey.FRIENDS_CACHE_LIFETIME)
        configurationListeners.toList().forEach {
            if (maintenanceChanged) it.onMaintenanceChanged(configuration.getBoolean(RemoteConfigKey.MAINTENANCE))
            it.onSocialFeatureDisabledChanged(!sharedServices.config.getSocialFeatureEnabled())
        }
    }

    fun addConfigurationListener(listener: ConfigurationListener) {
        configurationListeners.add(listener)
    }

    fun removeConfigurationListener(listener: ConfigurationListener) {
        configurationListeners.remove(listener)
    }

    fun getVersionString(): String = com.telritra.live.BuildConfig.VERSION_NAME + delegate?.getConfig()?.versionSuffix.orEmpty()

    // region Accounts

    val accounts: List<IdAccount>
        get() = IdAccount.listFromJson(preferences["accounts"])

    private fun saveAccounts(accounts: List<IdAccount>) {
        preferences["accounts"] = IdAccount.listToJson(accounts)
    }

    /** Accounts are kept in the SDK's own store; the remembered ones are shared with sibling apps. */
    fun getUseInternalAccountStorage(): Boolean = false

    fun switchAccount(account: IdAccount) {
        saveAccounts(listOf(account) + accounts.filter { it.supercellId != account.supercellId })
        sharedServices.updateConfiguration(sharedServices.config, account)
    }

    var pendingLogin: IdLoginDetails?
        get() = preferences["pendingLogin"].takeIf { it.isNotEmpty() }?.let { IdLoginDetails(JSONObject(it)) }
        set(value) {
            preferences["pendingLogin"] = value?.toJSONObject()?.toString()
        }

    var pendingRegistration: IdPendingRegistration?
        get() = preferences["pendingRegistration"].takeIf { it.isNotEmpty() }?.let { IdPendingRegistration(JSONObject(it)) }
        set(value) {
            preferences["pendingRegistration"] = value?.toJSONObject()?.toString()
        }

    fun isTutorialComplete(): Boolean = preferences["tutorialComplete"] == "true"

    // endregion

    // region Delegate

    val ingameFriends: List<IdIngameFriend>
        get() = delegate?.getIngameFriends()?.map { it.copyWithEmptyStringsAsNulls() } ?: emptyList()

    fun isPersonalisedOffersEnabled(): Boolean = delegate?.isPersonalisedOffersEnabled ?: false

    fun isSelfHelpPortalAvailable(): Boolean = delegate?.isSelfHelpPortalAvailable() ?: false

    fun openSelfHelpPortal() {
        delegate?.openSelfHelpPortal()
    }

    fun setProfile(name: String?, imageUrl: String?) {
        delegate?.setProfile(name ?: "", imageUrl ?: "")
    }

    fun setNotificationBadge(needsOnboarding: Boolean, count: Int) {
        delegate?.setNotificationBadge(needsOnboarding, count)
    }

    fun setShopItems(shopItems: List<IdShopProduct>, donationsReceived: List<IdShopDonation>, claimsInProgress: List<IdShopClaimInProgress>) {
        delegate?.setShopItems(shopItems.toTypedArray(), donationsReceived.toTypedArray(), claimsInProgress.toTypedArray())
    }

    // endregion

    // region Game calls: each answers through the delegate, for the account signed in when asked

    private val scidToken: String
        get() = sharedServices.account?.scidToken.orEmpty()

    /** The player's friends who play this game; later changes come through friendsChanged. */
    fun requestFriends() {
        val token = scidToken
        val game = sharedServices.config.game
        sharedServices.friends.getFriends()
            .then { friends -> friends.friends.filter { it.connectedSystems.contains(game) }.map { IdFriend(it.scid, it.name ?: "", it.avatarImage ?: "") } }
            .success { friends -> sharedServices.friends.friendsCacheField = FriendsStore(FriendsChangedHandler(token)).apply { dispatch(FriendsStore.FriendsAction.ResetTo(friends)) } }
            .subscribe(FriendsLoadedHandler(token), FriendsFailedHandler(token), null)
    }

    fun requestConnectedGames() {
        sharedServices.accountApi.getAccountInfo().subscribe(ConnectedGamesSuccessHandler(scidToken), ConnectedGamesFailureHandler(scidToken), null)
    }

    fun requestAvatarImageData(maxWidth: Int, maxHeight: Int, physicalDpi: Int) {
        val handler = AvatarImageDataHandler(scidToken)
        sharedServices.socialApi.getAvatarImage(maxWidth, maxHeight).success { handler(it, maxWidth, maxHeight, physicalDpi) }
    }

    /** Accepts or declines a donation the player received; an error is also shown over the game. */
    fun respondToDonation(activity: Activity, donationId: String, accept: Boolean) {
        val shop = sharedServices.shop
        shop.getItems().thenAsync { items ->
            val item = items.donationsReceived.first { it.id == donationId }
            if (accept) shop.receiveDonation(item) else shop.deleteItem(item)
        }.subscribe(DonationResultHandler(scidToken, donationId), DonationErrorHandler(scidToken, activity, donationId), null)
    }

    fun claimShopItem(itemId: String) {
        sharedServices.socialApi.claimItem(itemId).success(ClaimInProgressHandler(sharedServices.shop))
            .subscribe(ClaimShopItemHandler(scidToken, itemId), ClaimShopItemErrorHandler(scidToken, itemId), null)
    }

    fun completeClaimShopItem(itemId: String, claimToken: String) {
        sharedServices.socialApi.completeClaim(claimToken).success(ClaimCompletedHandler(sharedServices.shop, claimToken))
            .subscribe(CompleteClaimShopItemHandler(scidToken, itemId), CompleteClaimShopItemErrorHandler(scidToken, itemId), null)
    }

    /** Forgets the downloaded assets and texts, and fetches them again. */
    fun clearCache() = ClearCacheAction()

    fun clearState() = ClearStateAction()

    fun reloadSoundEffects() = ReloadSoundEffectsAction()

    // endregion

    // region Window

    fun present(activity: Activity, info: PresentationInfo) {
        activity.startActivity(Intent(activity, MainActivity::class.java)
            .putExtra("INFO", info)
            .putExtra("ORIENTATION", activity.requestedOrientation))
    }

    fun present(activity: Activity, page: String, displayName: String?) = present(activity, PresentationInfo.Default(page, displayName))

    /** The window came to the front: its stores are brought up to date. */
    fun onWindowClientStart() {
        sharedServices.friends.getFriends()
        sharedServices.shop.getItems()
    }

    fun onWindowClientStop() {
    }

    fun dismiss() {
        MainActivity.current?.finish()
        delegate?.windowDidDismiss()
    }

    fun dismissWithoutAnimation(activity: Activity) {
        activity.finish()
        activity.overridePendingTransition(0, 0)
        delegate?.windowDidDismiss()
    }

    fun showErrorPopup(activity: Activity, message: String) {
        activity.runOnUiThread { ErrorDialog(activity, NormalizedError.fromMessage(message)).show() }
    }

    fun clearImageAssetsFromMemoryCache() = ClearLocalCacheAction()

    // endregion

    /** The tutorial is shown once: after it is done, isTutorialComplete() stays true. */
    fun setTutorialComplete() {
        preferences["tutorialComplete"] = "true"
    }

    /** Fetches the outdated remote assets, so the notification cards find their texts and images. */
    fun preload() = RefreshLocalizationsAction(true)

    /**
     * A notification the game received from the ID servers through its own push channel, as its
     * JSON text (IdNotification.fromJson): it is shown over [activity] or applied to the stores.
     * An unknown type or a malformed notification is dropped.
     */
    fun handleNotification(activity: Activity, json: String) {
        IdNotification.fromJson(json)?.let { sharedServices.notificationController.enqueue(activity, it) }
    }

    /** Purchases for this game arrived in a notification: the game shows them. */
    fun purchasesReceivedNotification(products: Array<IdShopProduct>) {
        delegate?.purchasesReceivedNotification(products)
    }

    /** A donation for this game arrived and the game shows its own notification for it. */
    fun donationReceivedNotifition(donation: IdShopDonation) {
        delegate?.donationReceivedNotification(donation)
    }

    /**
     * Notifications are shown over the game's own activities: the controller is resumed while one
     * of them is, and then shows what it queued meanwhile. The ID window does not count.
     */
    private object GameActivityCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            if (activity is MainActivity || !isInitialized) return
            sharedServices.notificationController.isResumed = true
            sharedServices.notificationController.showNextNotification(activity)
        }

        override fun onActivityPaused(activity: Activity) {
            if (activity is MainActivity || !isInitialized) return
            sharedServices.notificationController.isResumed = false
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /** Removes a stored account from the account storage. */
    fun forgetAccount(account: IdAccount) {
        saveAccounts(accounts.filter { it.supercellId != account.supercellId })
    }

    /** Ends the session: the current account is forgotten, the game hears logOut(), the window closes. */
    fun logOut() {
        sharedServices.account?.let { forgetAccount(it) }
        sharedServices.updateConfiguration(sharedServices.config, null)
        delegate?.logOut()
        dismiss()
    }
}
