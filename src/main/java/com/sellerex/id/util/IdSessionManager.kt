/*
 * Builds and holds one sign-in session's services, meaning the API clients, analytics, asset
 * loaders, account storages and the per-account stores with their listeners. The constructor
 * creates the clients, runs initialize to build the stores, then runs updateConfiguration to set
 * up storage and point every client at the current configuration. Later calls to
 * updateConfiguration swap the configuration and account, rebuild the storages when the
 * environment changes, and rebuild the stores only when the signed-in ID changes. The class also
 * answers questions about the session: accounts to import, nickname validity and the
 * suggested-friend count.
 */
package com.sellerex.id.util

import android.content.Context
import android.os.Build
import com.sellerex.id.IdAccount
import com.sellerex.id.IdConfiguration
import com.sellerex.id.SupercellId
import com.sellerex.id.analytics.AnalyticsTracker
import com.sellerex.id.api.AccountApi
import com.sellerex.id.api.NotificationApi
import com.sellerex.id.api.GameAccountApi
import com.sellerex.id.api.SocialApi
import com.sellerex.id.analytics.SoundPlayer
import com.sellerex.id.ui.binding.RemoteAssetClient
import com.sellerex.id.ui.binding.RemoteAssetManager
import com.sellerex.id.util.donation.ClientStateHolder
import com.sellerex.id.util.donation.DonationStore
import com.sellerex.id.util.donation.FriendsCache
import com.sellerex.id.util.donation.NotificationBadgeData
import com.sellerex.id.util.donation.NotificationBadgeStore
import com.sellerex.id.util.donation.ProfileManager
import com.sellerex.id.util.donation.ProfileState
import com.sellerex.id.util.donation.ShopData
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import java.util.Locale

internal class IdSessionManager(
        val context: Context,
        config: IdConfiguration,
        account: IdAccount?
) {
    /**
     * Replaced only by updateConfiguration.
     */
    var config: IdConfiguration = config
        private set
    var account: IdAccount? = account
        private set

    /**
     * Set by updateConfiguration, so it is ready once the constructor returns. accountsToImport
     * reads it.
     */
    lateinit var sharedAccountStorage: SharedAccountStorage
        private set
    lateinit var persistentAccountStorage: PersistentAccountStorage

    /**
     * A new tracker is built on every updateConfiguration.
     */
    var analytics: AnalyticsTracker
        private set
    val accountApi: AccountApi
    val socialApi: SocialApi
    val eventApi: NotificationApi
    val gameAccountApi: GameAccountApi

    val localization: RemoteAssetManager
    val assetLoader: RemoteAssetClient

    val soundPlayer: SoundPlayer
    val notificationController: NotificationController

    /**
     * Each call to initialize replaces these with new instances.
     */
    lateinit var profile: ProfileManager
    lateinit var shop: DonationStore
    lateinit var friends: FriendsCache
    lateinit var clientState: ClientStateHolder
    lateinit var notificationBadge: NotificationBadgeStore

    init {
        analytics = AnalyticsTracker(context, config.gaTrackingId, config.isProdEnvironment)
        accountApi = AccountApi(config.accountApiUrl, account?.scidToken)
        socialApi = SocialApi(config.socialApiUrl, account?.scidToken)
        eventApi = NotificationApi(config.eventApiUrl, account?.scidToken)
        gameAccountApi = GameAccountApi(config.accountApiUrl, config.getGameAccountToken())
        localization = RemoteAssetManager(context)
        assetLoader = RemoteAssetClient(config.assetsUrl)
        soundPlayer = SoundPlayer()
        notificationController = NotificationController(context)

        // Delete the "SupercellIdSystems" shared preferences, or only clear them before API 24
        if (Build.VERSION.SDK_INT >= 24) {
            context.deleteSharedPreferences("SupercellIdSystems")
        } else {
            context.getSharedPreferences("SupercellIdSystems", Context.MODE_PRIVATE)?.edit()?.apply {
                clear()
                apply()
            }
        }

        // initialize must come first so the lateinit stores exist. updateConfiguration gets the
        // same account here, so accountChanged is false and the stores are not built a second
        // time.
        initialize(config, account)
        updateConfiguration(config, account)
        analytics.trackEvent(2, SupercellId.getVersionString())
    }

    /**
     * Returns the stored shared accounts that are not already signed in. Example: stored [A, B]
     * with B signed in gives [A]. Returns an empty list when the social feature or the remote SSO
     * flag is off, or when storage has no accounts.
     */
    val accountsToImport: List<IdAccount>
        get() {
            val existingAccounts = sharedAccountStorage.accounts?.takeIf {
                config.getSocialFeatureEnabled() && SupercellId.remoteConfiguration.getBoolean(RemoteConfigKey.REMOTE_CONF_KEY_SSO_ENABLED)
            }
            return existingAccounts?.let { accounts ->
                val signedInIds = SupercellId.accounts.map { it.supercellId }.toHashSet()
                accounts.filter { !signedInIds.contains(it.supercellId) }
            } ?: emptyList()
        }

    /**
     * Builds fresh stores for the given account's ID, with cache lifetimes taken from remote
     * configuration. It then wires badge, profile and shop listeners plus the notification
     * controller onto them.
     */
    fun initialize(configuration: IdConfiguration, account: IdAccount?) {
        val scid = account?.supercellId
        profile = ProfileManager(context, scid)
        shop = DonationStore().apply {
            cacheDuration = SupercellId.remoteConfiguration.getLong(RemoteConfigKey.SHOP_ITEMS_CACHE_LIFETIME)
        }
        friends = FriendsCache().apply {
            cacheDuration = SupercellId.remoteConfiguration.getLong(RemoteConfigKey.FRIENDS_CACHE_LIFETIME)
        }
        clientState = ClientStateHolder(context, scid)
        notificationBadge = NotificationBadgeStore()

        notificationBadgeListener = NotificationBadgeListener
        notificationBadge.addListener(notificationBadgeListener)
        // notificationController outlives the stores, so it is cleared before it is attached to
        // the new friends and shop caches.
        notificationController.clearAll()
        friends.addListener(notificationController)
        shop.addListener(notificationController)
        profileListener = ProfileUpdater

        profile.addListener(profileListener)
        shopListener = ShopItemsCallback(configuration, notificationBadge)
        shop.addListener(shopListener)
    }

    /**
     * The ID comparison runs before the fields are overwritten. The storages are built before the
     * shared accounts are refreshed or saved, because both steps need them.
     */
    fun updateConfiguration(config: IdConfiguration, account: IdAccount?) {
        val currentAccount = this.account
        // Compares IDs rather than account objects. Null to null counts as unchanged, and null to
        // X counts as changed.
        val accountChanged = (
                currentAccount?.supercellId != account?.supercellId)
        this.config = config
        this.account = account

        // Rebuilt on first use or when the environment differs. With external storage, the
        // remembered accounts are copied into the new instance.
        if (!this::sharedAccountStorage.isInitialized || config.environment != sharedAccountStorage.environment) {
            sharedAccountStorage = SharedAccountStorage(context, config.environment)
            if (!SupercellId.getUseInternalAccountStorage()) {
                sharedAccountStorage.saveAccounts(SupercellId.accounts.toList().filter { it.rememberMe })
            }
        }

        if (!this::persistentAccountStorage.isInitialized || config.environment != persistentAccountStorage.environment) {
            persistentAccountStorage = PersistentAccountStorage(context, config.environment)

            // With internal storage, the persistent store is emptied each time it is rebuilt.
            if (SupercellId.getUseInternalAccountStorage()) {
                persistentAccountStorage.clear()
            }
        }

        if (config.getSocialFeatureEnabled() && SupercellId.remoteConfiguration.getBoolean(RemoteConfigKey.REMOTE_CONF_KEY_SSO_ENABLED)) {
            sharedAccountStorage.refresh()
        }

        // The session's stores are rebuilt only when the signed-in ID actually differs.
        if (accountChanged) {
            if (!SupercellId.getUseInternalAccountStorage()) {
                sharedAccountStorage.saveAccounts(SupercellId.accounts.toList().filter { it.rememberMe })
            }
            initialize(config, account)
        }

        analytics = AnalyticsTracker(context, config.gaTrackingId, config.isProdEnvironment)
        analytics.trackEvent(1, if (config.getSocialFeatureEnabled()) "true" else "false")

        accountApi.reconfigure(config.accountApiUrl, account?.scidToken)
        eventApi.reconfigure(config.eventApiUrl, account?.scidToken)
        socialApi.sendRequest(config.socialApiUrl, account?.scidToken)
        gameAccountApi.reconfigure(config.accountApiUrl, config.getGameAccountToken())
        assetLoader.configure(config.assetsUrl)
        localization.setLanguage(config.language.toLowerCase(Locale.ENGLISH))
    }

    fun canShowProfile(): Boolean {
        return config.hasGameAccountToken && account?.canShowProfile == true
    }

    fun emailOrPhoneNumber(): String? = account?.emailOrPhoneNumber()

    private var nicknameValidationCache: Pair<String, Deferred<String>>? = null

    /**
     * Trims the nickname and caches one result keyed by that text, so " Bob " and "Bob" share a
     * single Deferred. A failed result stays cached until the nickname changes.
     */
    fun validateGameAccountNickname(): Deferred<String> {
        val filteredNickname = config.gameAccountNickname.trim()
        val nicknameCache = nicknameValidationCache
        return if (nicknameCache != null && nicknameCache.first == filteredNickname) {
            nicknameCache.second
        } else {
            // When the local check returns an error, the result is an already-failed Deferred and
            // no server request is made.
            val result = ImageLoader.validateProfileName(filteredNickname)?.let {
                CompletableDeferred<String>().apply { completeExceptionally(it) }
            } ?: SupercellId.sharedServices.socialApi.validateProfileName(filteredNickname)
            nicknameValidationCache = Pair(filteredNickname, result)
            result
        }
    }

    /**
     * Counts in-game friends worth suggesting. Returns 0 until both the friends response and the
     * client state are loaded.
     */
    fun countSuggestedFriends(): Int {
        val response = SupercellId.sharedServices.friends.value?.left
        val clientState = response?.let { SupercellId.sharedServices.clientState.value }

        if (response != null && clientState != null) {
            val inGameFriends = SupercellId.ingameFriends
            val seenInGameFriends = clientState.seenInGameFriends

            val idFriends = response.friends.map { it.scid }.toSet()
            val sentInvites = response.sentInvites.map { it.scid }.toSet()
            val sentInGameRequests = response.sentInGameFriendRequests
                    .filter { it.app == config.app }
                    .map { it.playerId }
                    .toSet()

            // A player is kept when it has not been seen and has no in-game request sent for this
            // app. If it has an ID, that ID must be neither a friend nor invited. A null ID makes
            // the let yield null, and null != false is true, so players without an ID are kept.
            // Example: three friends, one seen and one already a friend, gives 1.
            val availablePlayers = inGameFriends
                    .filter {
                        !seenInGameFriends.contains(it.playerId)
                                && it.supercellId?.let { !idFriends.contains(it) && !sentInvites.contains(it) } != false
                                && !sentInGameRequests.contains(it.playerId)
                    }
            return availablePlayers.count()
        }
        return 0
    }

    /**
     * Assigned in initialize and kept on the instance.
     */
    private lateinit var profileListener: (ProfileState?) -> Unit
    private lateinit var shopListener: (ShopData?) -> Unit
    private lateinit var notificationBadgeListener: (NotificationBadgeData?) -> Unit
}
