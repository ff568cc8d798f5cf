/*
 * Holds the settings passed in for one game session: API endpoints, the game account token, season
 * data, player flags and the language code. Raw flags whose names start with an underscore are
 * read through getters that combine them with switches from remote configuration, so a remote
 * setting can turn off young-player mode or social features while the object stays unchanged. The
 * language code drives a lazily built Locale, which in turn feeds the collator and the
 * right-to-left check. NONE supplies an empty instance with English as the language.
 */
package com.sellerex.id

import com.sellerex.id.model.IdApp
import com.sellerex.id.model.IdSeason
import com.sellerex.id.util.RemoteConfigKey
import java.text.Collator
import java.util.Date
import java.util.Locale

/**
 *
 * @property gaTrackingId tracking id for usage analytics
 * @property game game identifier
 * @property environment environment identifier
 */
data class IdConfiguration(
    /**
     * URL of the account API
     */
    val accountApiUrl: String,

    /**
     * URL of the settings API
     */
    val settingsApiUrl: String,

    /**
     * URL of the events API
     */
    val eventApiUrl: String,

    /**
     * URL of the social features API
     */
    val socialApiUrl: String,

    /**
     * URL for getting assets
     */
    val assetsUrl: String,

    val gaTrackingId: String,

    val _gameAccountToken: String,
    val gameAccountNickname: String,

    val gameSeasonName: String,
    val gameSeasonStart: Long,
    val gameSeasonEnd: Long,
    val gameSeasonPassActive: Boolean,

    val _isYoungPlayer: Boolean,
    val language: String,
    val game: String,
    val environment: String,
    val playerRegion: String?,
    val gameHelpLink: String?,

    /**
     * Whether sound effects are enabled
     */
    val sfxEnabled: Boolean,

    val _socialFeatureEnabled: Boolean,

    val gameShowsDonationReceivedNotification: Boolean,

    val versionSuffix: String
) {

    /**
     * Built once at construction from game and environment.
     */
    val app = IdApp(game, environment)

    /**
     * localization key of the game name, used internally to look for localized game name
     */
    val gameLocalizedNameKey = "game_name_$game"

    /** Game name localized in the supported languages, empty if not available */
    val instantGameLocalizedName : String
        get() = SupercellId.sharedServices.localization.getLocalizedText(gameLocalizedNameKey) ?: ""

    /** Game name localized in the supported languages, delivered to the callback */
    fun gameLocalizedName(callback : (String) -> Unit) : Unit = SupercellId.sharedServices.localization.loadLocalizedString(gameLocalizedNameKey, callback)

    /**
     * Only upper-case "EN" takes the direct en-US branch; every other code goes through locale,
     * which also falls back to en-US for unknown codes. Tertiary strength makes case and accent
     * differences count, and full decomposition normalizes composed characters before comparing.
     */
    val collator: Collator by lazy {
        when (language) {
            "EN" -> {
                Collator.getInstance(Locale("en", "US"))
            }
            else -> {
                Collator.getInstance(locale)
            }
        }.apply {
            strength = Collator.TERTIARY
            decomposition = Collator.FULL_DECOMPOSITION
        }
    }

    /**
     * Remote configuration is read on every call. For example, if _isYoungPlayer is true and
     * DISABLE_YOUNG_PLAYER_MODE is true, the result is an empty token; in every other combination
     * the stored token is returned.
     */
    fun getGameAccountToken(): String {
        return if (_isYoungPlayer && SupercellId.remoteConfiguration.getBoolean(RemoteConfigKey.DISABLE_YOUNG_PLAYER_MODE)) {
            ""
        } else {
            _gameAccountToken
        }
    }

    /**
     * Both the local flag and the remote switch must allow social features; either one alone turns
     * them off.
     */
    fun getSocialFeatureEnabled(): Boolean {
        val disabledByRemoteConfig = SupercellId.remoteConfiguration.getBoolean(RemoteConfigKey.DISABLE_SOCIAL_FEATURE)
        return _socialFeatureEnabled && !disabledByRemoteConfig
    }

    /**
     * Uses the same remote key as getGameAccountToken, so while that switch is on, this returns
     * false and a young player's token reads as empty.
     */
    fun isYoungPlayer(): Boolean {
        val disabledByRemoteConfig = SupercellId.remoteConfiguration.getBoolean(RemoteConfigKey.DISABLE_YOUNG_PLAYER_MODE)
        return _isYoungPlayer && !disabledByRemoteConfig
    }

    /**
     * A season exists only when it has a name. Start and end are treated as epoch milliseconds by
     * Date, and gameSeasonPassActive is not used here.
     */
    fun getSeason(): IdSeason? {
        if (gameSeasonName.isNotEmpty()) {
            return IdSeason(Date(gameSeasonStart), Date(gameSeasonEnd))
        }

        return null
    }

    /**
     * Evaluated once, on first read, so later changes to remote configuration do not update it,
     * unlike getGameAccountToken.
     */
    val hasGameAccountToken: Boolean by lazy {
        getGameAccountToken().isNotEmpty()
    }

    /**
     * Matching is case-sensitive, and the keys mix cases: "IT", "DE", "FR" and "ES" are upper case
     * while the rest are lower case. So "it" falls through to en-US, and "he" maps to the legacy
     * language code "iw".
     */
    val locale: Locale by lazy {
        when (language) {
            "IT" -> Locale("it", "IT")
            "DE" -> Locale("de", "DE")
            "FR" -> Locale("fr", "FR")
            "ES" -> Locale("es", "ES")
            "ko" -> Locale("ko", "KR")
            "ja" -> Locale("ja", "JP")
            "tr" -> Locale("tr", "TR")
            "ru" -> Locale("ru", "RU")
            "ar" -> Locale("ar", "SA")
            "ar-eg" -> Locale("ar", "EG")
            "bg" -> Locale("bg", "BG")
            "cn" -> Locale("zh", "CN")
            "cs" -> Locale("cs", "CZ")
            "da" -> Locale("da", "DK")
            "el" -> Locale("el", "GR")
            "fa" -> Locale("fa", "IR")
            "he" -> Locale("iw", "IL")
            "nl" -> Locale("nl", "NL")
            "pl" -> Locale("pl", "PL")
            "pt-br" -> Locale("pt", "BR")
            "ro" -> Locale("ro", "RO")
            "sv" -> Locale("sv", "SE")
            "th" -> Locale("th", "TH")
            "tw" -> Locale("zh", "TW")
            "ur" -> Locale("ur", "PK")
            "vi" -> Locale("vi", "VN")
            "pt" -> Locale("pt", "PT")
            "fi" -> Locale("fi", "FI")
            "no" -> Locale("no", "NO")
            else -> Locale("en", "US")
        }
    }

    /**
     * Every environment value other than exactly "sandbox" counts as production, including an
     * empty one.
     */
    val isProdEnvironment: Boolean by lazy {
        environment != "sandbox"
    }

    val isRTL: Boolean by lazy {
        // The direction of the language's own name decides the layout direction
        when (locale.getDisplayLanguage(locale).firstOrNull()?.let { Character.getDirectionality(it) }) {
            // For example, Locale("ar","SA") names itself starting with an Arabic letter, giving
            // RIGHT_TO_LEFT_ARABIC and true; an empty display name yields null and false.
            Character.DIRECTIONALITY_RIGHT_TO_LEFT, Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC -> true
            else -> false
        }
    }

    companion object {
        /**
         * A dummy configuration object
         */
        @JvmStatic
        val NONE = IdConfiguration(
            accountApiUrl = "",
            settingsApiUrl = "",
            eventApiUrl = "",
            socialApiUrl = "",
            assetsUrl = "",
            gaTrackingId = "",
            _gameAccountToken = "",
            gameAccountNickname = "",
            gameSeasonName = "",
            gameSeasonStart = 0,
            gameSeasonEnd = 0,
            gameSeasonPassActive = false,
            _isYoungPlayer = false,
            language = "EN",
            game = "",
            environment = "",
            playerRegion = null,
            gameHelpLink = "",
            sfxEnabled = false,
            _socialFeatureEnabled = false,
            gameShowsDonationReceivedNotification = false,
            versionSuffix = ""
        )
    }
}
