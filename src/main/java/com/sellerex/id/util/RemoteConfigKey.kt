/*
 * Names the remote config keys and flattens a JSON config into a JsonConfiguration. parse walks
 * the JSON recursively, entering only the Android, portraits, current-region and current-game
 * sections. It keeps, for each key, the value from the deepest level seen, so more specific
 * sections override general ones.
 */
package com.sellerex.id.util

import com.sellerex.id.SupercellId
import org.json.JSONException
import org.json.JSONObject

enum class RemoteConfigKey(val key: String) {
    MAINTENANCE("maintenance"),
    FRIENDS_CACHE_LIFETIME("friendsCacheTime"),
    FRIENDS_REFRESH_RATE("friendsRefreshRate"),
    SHOP_ITEMS_CACHE_LIFETIME("shopItemsCacheTime"),
    SHOW_GAME_PASS("showGamePass"),
    MAX_PASSES("maxPasses"),
    SHOW_GAME_REWARD("showGameReward"),
    SHOW_GAME_FRIENDS_RANKING("showGameFriendsRanking"),
    SHOW_GAME_DONATE_PASS("showGameDonatePass"),
    REMOTE_CONF_KEY_SSO_ENABLED("ssoLogin"),
    SMS_ENABLED("smsLogin"),
    SMS_REGIONS("smsRegions"),
    NAMES("names"),
    SORT_ORDER("sortOrder"),
    GRADIENTS("gradients"),
    NAME_LENGTH_LIMITS("nameLengthLimits"),
    DISABLE_SOCIAL_FEATURE("disableSocial"),
    DISABLE_YOUNG_PLAYER_MODE("disableYP"),
    SHOW_NOT_CONNECTED_INGAME_FRIENDS("showNotConnectedIngameFriends"),
    SHOW_NOTIFICATION_FACEBOOK_WILL_BE_REMOVED("showNotificationFacebookWillBeRemoved"),
    MAX_STORED_ACCOUNTS("maxStoredAccounts");

    companion object {
        fun parse(json: JSONObject): JsonConfiguration {
            // Any JSONException while flattening yields a configuration built from null instead of
            // throwing.
            return try {
                JsonConfiguration(json.buildRegionalConfig())
            } catch (e: JSONException) {
                JsonConfiguration(null)
            }
        }

        /**
         * Flattens the config into a single object. Nested objects are only entered for the
         * "Android", "portraits", current region ("region-<region>") and current game sections;
         * a value found at a deeper level overrides one found at a shallower level.
         */
        private fun JSONObject.buildRegionalConfig(): JSONObject {
            // Maps each key to the nesting level where its value was found, paired with the value.
            val map = mutableMapOf<String, Pair<Int, Any>>()

            // Walks from level 0 with a key such as "region-" plus the current region.
            collectConfigValues(map, this, 0, "region-" + SupercellId.currentRegion)

            return JSONObject().apply {
                for ((key, entry) in map) {
                    // Depth is dropped here; only the winning value is kept.
                    put(key, entry.second)
                }
            }
        }

        private fun collectConfigValues(
            map: MutableMap<String, Pair<Int, Any>>,
            obj: JSONObject,
            level: Int,
            regionKey: String
        ) {
            for (key in obj.keys()) {
                val value = obj.get(key)
                if (value is JSONObject) {
                    // Section names match without case; these sections can nest in any order, so a
                    // region inside Android is read at level 2. Any other nested object is skipped
                    // whole, while arrays are not JSONObjects and are stored as values.
                    if (key.equals("Android", ignoreCase = true)
                        || key.equals("portraits", ignoreCase = true)
                        || key.equals(regionKey, ignoreCase = true)
                        || key.equals(SupercellId.sharedServices.config.game, ignoreCase = true)
                    ) {
                        collectConfigValues(
                            map,
                            value,
                            level + 1,
                            regionKey
                        )
                    }
                } else {
                    val existing = map[key]
                    // Example: top-level maxPasses 3 and Android maxPasses 5 give 5. At equal
                    // depth the strict comparison keeps the first value met in key order.
                    if (existing == null || existing.first < level) {
                        map[key] = level to value
                    }
                }
            }
        }
    }
}
