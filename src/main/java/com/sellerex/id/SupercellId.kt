package com.sellerex.id

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.ingame.errordialog.ErrorDialog
import com.sellerex.id.util.IdSessionManager
import com.sellerex.id.util.JsonConfiguration
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.PreferenceStore
import com.sellerex.id.util.PreferenceStores
import com.sellerex.id.util.RemoteConfigKey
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

    private val preferences: PreferenceStore
        get() = PreferenceStore.getInstance(sharedServices.context, "SupercellId")

    /**
     * Sets the SDK up for the game: keeps the delegate, builds the services for the stored account
     * of the delegate's configuration, then loads the remote configuration.
     */
    fun setup(context: Context, delegate: SupercellIdDelegate) {
        this.delegate = delegate
        weakContext = WeakReference(context)
        val config = delegate.getConfig()
        val appContext = context.applicationContext
        // The store whose values are answered to sibling apps (SharedDataBroadcastReceiver).
        PreferenceStores.get(appContext).preferenceStore = PreferenceStore.getInstance(appContext, "SupercellId")
        sharedServices = IdSessionManager(appContext, config, null)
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
        remoteConfiguration = configuration
        configurationListeners.toList().forEach {
            it.onMaintenanceChanged(configuration.getBoolean(RemoteConfigKey.MAINTENANCE))
            it.onSocialFeatureDisabledChanged(!sharedServices.config.getSocialFeatureEnabled())
        }
    }

    fun addConfigurationListener(listener: ConfigurationListener) {
        configurationListeners.add(listener)
    }

    fun removeConfigurationListener(listener: ConfigurationListener) {
        configurationListeners.remove(listener)
    }

    fun getVersionString(): String = com.telritra.live.BuildConfig.VERSION_NAME + sharedServices.config.versionSuffix

    // region Accounts

    val accounts: List<IdAccount>
        get() = sharedServices.persistentAccountStorage.accounts

    /** Accounts are kept in the per-environment persistent storage, shared with sibling apps. */
    fun getUseInternalAccountStorage(): Boolean = false

    fun switchAccount(account: IdAccount) {
        sharedServices.persistentAccountStorage.saveAccounts(listOf(account) + accounts.filter { it.supercellId != account.supercellId })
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
        ErrorDialog(activity, NormalizedError.fromMessage(message)).show()
    }

    fun clearImageAssetsFromMemoryCache() = ClearLocalCacheAction()

    // endregion

    // added for sign-in
    /** The tutorial is shown once: after it is done, isTutorialComplete() stays true. */
    fun setTutorialComplete() {
        preferences["tutorialComplete"] = "true"
    }

    // added for notifications

    /** Fetches the outdated remote assets, so the notification cards find their texts and images. */
    fun preload() = RefreshLocalizationsAction(true)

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
            sharedServices.dataListener.isResumed = true
            sharedServices.dataListener.showNextNotification(activity)
        }

        override fun onActivityPaused(activity: Activity) {
            if (activity is MainActivity || !isInitialized) return
            sharedServices.dataListener.isResumed = false
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
