/*
 * Turns a notification's JSON text into one object from a closed hierarchy of types. The companion
 * fromJson at the end reads the shared timestamps, picks a subclass by the "type" string, and
 * passes the "data" object to that subclass's own fromJson. Subclasses under VisibleNotification
 * also carry notBefore, a silent flag and fixed enabled and dismissible values; the others carry
 * only issuedAt and expiration. Each visible subclass overrides equality to compare payload fields
 * only, never timestamps. Most malformed input ends in null rather than an exception.
 */
package com.sellerex.id.model

import com.sellerex.id.IdFriend
import com.sellerex.id.util.Either
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

/**
 * Being sealed, a when over IdNotification can cover the subclasses declared here without an else
 * branch. issuedAt and expiration are read-only and set once by each subclass constructor.
 */
sealed class IdNotification(
        val issuedAt: Date,
        val expiration: Date
) {

    /**
     * Base type for notifications shown in-app
     */
    sealed class VisibleNotification(
            issuedAt: Date,
            expiration: Date,
            val notBefore: Date,
            val silent: Boolean
    ) : IdNotification(issuedAt, expiration) {
        /**
         * True unless a subclass overrides it; FriendRequestsPending and AddIngameFriends set it
         * to false.
         */
        open val enabled: Boolean = true
        /**
         * Each subclass fixes this value; of the visible types, InviteToPlay alone sets it to
         * true.
         */
        abstract val dismissible: Boolean

        /**
         * Passes silent = false to the base class. targetApplication is private, so outside this
         * class it only affects equality and hashing.
         */
        class Promotion(
                val link: String,
                val openKey: String,
                val dismissKey: String,
                val token: String,
                val messageKey: String,
                val iconKey: String,
                private val targetApplication: String,
                val targetKey: String?,
                issuedAt: Date,
                expiration: Date,
                notBefore: Date
        ) : VisibleNotification(issuedAt, expiration, notBefore, false) {
            override val dismissible: Boolean = false

            /**
             * The javaClass check rejects null and any other subclass before the cast. All eight
             * payload strings must match, with targetKey compared null-safely. issuedAt,
             * expiration and notBefore are not compared.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as Promotion

                if (link != other.link) return false
                if (openKey != other.openKey) return false
                if (dismissKey != other.dismissKey) return false
                if (token != other.token) return false
                if (messageKey != other.messageKey) return false
                if (iconKey != other.iconKey) return false
                if (targetApplication != other.targetApplication) return false
                if (targetKey != other.targetKey) return false

                return true
            }

            /**
             * Uses only fields that equals also compares, so equal promotions hash alike. A null
             * targetKey contributes 0.
             */
            override fun hashCode(): Int {
                var result = messageKey.hashCode()
                result = 31 * result + link.hashCode()
                result = 31 * result + openKey.hashCode()
                result = 31 * result + dismissKey.hashCode()
                result = 31 * result + token.hashCode()
                result = 31 * result + messageKey.hashCode()
                result = 31 * result + iconKey.hashCode()
                result = 31 * result + targetApplication.hashCode()
                result = 31 * result + (targetKey?.hashCode() ?: 0)
                return result
            }

            companion object {
                /**
                 * Seven keys are read with getString, which throws JSONException when one is
                 * absent; that exception reaches the outer fromJson, which returns null. Only
                 * targetKey is optional: an absent or non-string value becomes null. This
                 * expression itself never produces null.
                 */
                internal fun fromJson(data: JSONObject, issuedAt: Date, expiration: Date, notBefore: Date): Promotion? =
                        Promotion(data.getString("link"), data.getString("openKey"), data.getString("dismissKey"), data.getString("token"),
                                data.getString("messageKey"), data.getString("iconKey"), data.getString("targetApplication"),
                                data.opt("targetKey") as? String, issuedAt, expiration, notBefore)
            }
        }

        /**
         * Passes silent = true and is the one dismissible visible type.
         */
        class InviteToPlay(
                val scid: String,
                val name: String?,
                private val imageKey: String?,
                val link: String?,
                val game: String,
                issuedAt: Date,
                expiration: Date,
                notBefore: Date
        ) : VisibleNotification(issuedAt, expiration, notBefore, true) {
            override val dismissible: Boolean = true

            /**
             * Two invites are equal when scid and game match, even if name, link or imageKey
             * differ. In a set, a second invite for the same pair therefore replaces nothing and
             * is treated as a duplicate.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as InviteToPlay

                if (scid != other.scid) return false
                if (game != other.game) return false

                return true
            }

            /**
             * Built from the same two fields as equals, e.g. scid "a" and game "b" give 31 *
             * "a".hashCode() + "b".hashCode().
             */
            override fun hashCode(): Int {
                var result = scid.hashCode()
                result = 31 * result + game.hashCode()
                return result
            }

            /**
             * Leaves out link and imageKey.
             */
            override fun toString(): String {
                return "InviteToPlay(scid='$scid', game='$game', name=$name)"
            }

            companion object {
                /**
                 * scid and game are required through getString, so a missing one makes the whole
                 * parse return null in the outer catch. name, imageKey and link fall back to null
                 * when they are absent or are not strings.
                 */
                internal fun fromJson(data: JSONObject, issuedAt: Date, expiration: Date, notBefore: Date): InviteToPlay? =
                        InviteToPlay(data.getString("scid"), data.opt("name") as? String, data.opt("imageKey") as? String,
                                data.opt("link") as? String, data.getString("game"), issuedAt, expiration, notBefore)
            }
        }

        /**
         * Passes silent = false and is not dismissible.
         */
        class Custom(
                val messageKey: String,
                val name: String?,
                val link: String,
                val logoImageKey: String,
                val imageKey: String?,
                issuedAt: Date,
                expiration: Date,
                notBefore: Date
        ) : VisibleNotification(issuedAt, expiration, notBefore, false) {
            override val dismissible: Boolean = false

            /**
             * Compares all five payload fields, with the nullable name and imageKey compared
             * null-safely.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as Custom

                if (messageKey != other.messageKey) return false
                if (name != other.name) return false
                if (link != other.link) return false
                if (logoImageKey != other.logoImageKey) return false
                if (imageKey != other.imageKey) return false

                return true
            }

            override fun hashCode(): Int {
                var result = messageKey.hashCode()
                result = 31 * result + (name?.hashCode() ?: 0)
                result = 31 * result + link.hashCode()
                result = 31 * result + logoImageKey.hashCode()
                result = 31 * result + (imageKey?.hashCode() ?: 0)
                return result
            }

            companion object {
                /**
                 * messageKey, link and logoImageKey are required; name and imageKey become null
                 * when absent or not strings.
                 */
                internal fun fromJson(data: JSONObject, issuedAt: Date, expiration: Date, notBefore: Date): Custom? =
                        Custom(data.getString("messageKey"), data.opt("name") as? String, data.getString("link"),
                                data.getString("logoImageKey"), data.opt("imageKey") as? String, issuedAt, expiration, notBefore)
            }
        }

        /**
         * The sender list, count and hasMore arrive as separate server values, so count need not
         * equal from.size. enabled is false for this type.
         */
        class FriendRequestsPending(
                val token: String,
                val from: List<IdPendingFriend>,
                val count: Int,
                val hasMore: Boolean,
                issuedAt: Date,
                expiration: Date,
                notBefore: Date
        ) : VisibleNotification(issuedAt, expiration, notBefore, true) {
            override val enabled: Boolean = false
            override val dismissible: Boolean = false

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as FriendRequestsPending

                if (token != other.token) return false
                // List equality checks elements pairwise in order, using each IdPendingFriend's
                // equals.
                if (from != other.from) return false
                if (count != other.count) return false
                if (hasMore != other.hasMore) return false
                if (dismissible != other.dismissible) return false

                return true
            }

            override fun hashCode(): Int {
                var result = token.hashCode()
                result = 31 * result + from.hashCode()
                // count is already an Int, so it is added as is instead of through hashCode().
                result = 31 * result + count
                result = 31 * result + hasMore.hashCode()
                result = 31 * result + dismissible.hashCode()
                return result
            }

            companion object {
                /** "from" holds the senders as objects with scid, name and avatarImage. */
                internal fun fromJson(data: JSONObject, issuedAt: Date, expiration: Date, notBefore: Date): FriendRequestsPending? =
                        FriendRequestsPending(data.getString("token"), IdPendingFriend.fromJsonArray(data.getJSONArray("from")),
                                data.getInt("count"), data.getBoolean("hasMore"), issuedAt, expiration, notBefore)
            }
        }

        /**
         * The private constructor means instances come only from fromJson, with acceptResult null,
         * or from accept, with a result set.
         */
        class FriendRequestCreated
        private constructor(
                val scid: String,
                val name: String?,
                val link: String?,
                issuedAt: Date,
                expiration: Date,
                notBefore: Date,
                val acceptResult: Either<IdPublicProfile, Exception>? = null
        ) : VisibleNotification(issuedAt, expiration, notBefore, true) {
            override val dismissible: Boolean = false

            // Returns a new object and leaves this one unchanged, since every property is a val.
            // Because equality uses scid alone, the copy equals the original. That lets it replace
            // the original wherever notifications are matched by equals.
            fun accept(acceptResult: Either<IdPublicProfile, Exception>): FriendRequestCreated {
                return FriendRequestCreated(
                        scid,
                        name,
                        link,
                        issuedAt,
                        expiration,
                        notBefore,
                        acceptResult
                )
            }

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as FriendRequestCreated

                // Only scid decides equality, so name, link, acceptResult and timestamps are
                // ignored.
                if (scid != other.scid) return false

                return true
            }

            override fun hashCode(): Int {
                return scid.hashCode()
            }

            override fun toString(): String {
                return "FriendRequestCreated(scid='$scid', name=$name)"
            }

            companion object {
                /**
                 * The request as a notification carries it: the sender's scid, with their name and
                 * profile link when known. Null when the scid is missing.
                 */
                internal fun fromJson(data: JSONObject, issuedAt: Date, expiration: Date, notBefore: Date): FriendRequestCreated? {
                    // When scid is absent or not a string, this parser returns null directly
                    // instead of throwing as the getString-based parsers do.
                    val scid = data.opt("scid") as? String ?: return null
                    return FriendRequestCreated(scid, data.opt("name") as? String, data.opt("link") as? String, issuedAt, expiration, notBefore)
                }
            }
        }

        /**
         * Like FriendRequestCreated, the private constructor limits creation to fromJson and
         * accept. acceptResult stays null until accept supplies one.
         */
        class DonationReceived
        private constructor(
                val shopItem: IdShopItem,
                val token: String,
                issuedAt: Date,
                expiration: Date,
                notBefore: Date,
                val acceptResult: Either<IdShopItem, Exception>? = null
        ) : VisibleNotification(issuedAt, expiration, notBefore, true) {
            override val dismissible: Boolean = false

            // Copies every field and adds the given result. The copy equals the original because
            // equality depends on shopItem alone.
            fun accept(acceptResult: Either<IdShopItem, Exception>): DonationReceived {
                return DonationReceived(
                        shopItem,
                        token,
                        issuedAt,
                        expiration,
                        notBefore,
                        acceptResult
                )
            }

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as DonationReceived

                // Only shopItem decides equality; token and acceptResult are ignored.
                if (shopItem != other.shopItem) return false

                return true
            }

            override fun hashCode(): Int {
                return shopItem.hashCode()
            }

            companion object {
                internal fun fromJson(data: JSONObject, issuedAt: Date, expiration: Date, notBefore: Date): DonationReceived? {
                    // Catches any Exception, so a failure while IdShopItem reads the data object
                    // yields null here and does not reach the outer catch.
                    return try {
                        val shopItem = IdShopItem(data)
                        // An absent token, a JSON null or a non-string value all end as null. The
                        // let below then skips construction, so the whole notification is null.
                        val token = data.opt("token").takeIf { it != JSONObject.NULL } as? String
                        token?.let { DonationReceived(shopItem, it, issuedAt, expiration, notBefore) }
                    } catch (e: Exception) {
                        null
                    }
                }
            }

        }

        /**
         * Carries only a token. enabled is false and it is not dismissible.
         */
        class AddIngameFriends(
                val token: String,
                issuedAt: Date,
                expiration: Date,
                notBefore: Date
        ) : VisibleNotification(issuedAt, expiration, notBefore, true) {
            override val enabled: Boolean = false
            override val dismissible: Boolean = false

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as AddIngameFriends

                // token alone varies between instances, since dismissible is the same constant for
                // every one.
                if (token != other.token) return false
                if (dismissible != other.dismissible) return false

                return true
            }

            override fun hashCode(): Int {
                var result = token.hashCode()
                result = 31 * result + dismissible.hashCode()
                return result
            }

            companion object {
                /**
                 * An absent or non-string token gives null instead of an exception.
                 */
                internal fun fromJson(data: JSONObject, issuedAt: Date, expiration: Date, notBefore: Date): AddIngameFriends? =
                        (data.opt("token") as? String)?.let { AddIngameFriends(it, issuedAt, expiration, notBefore) }
            }
        }
    }

    /**
     * Has no notBefore or flags and no equals override, so two instances are equal only when they
     * are the same object.
     */
    class ScidUpdateNotification(
            val scid: String,
            issuedAt: Date,
            expiration: Date
    ) : IdNotification(issuedAt, expiration) {
        companion object {
            /**
             * Null when scid is absent or not a string.
             */
            internal fun fromJson(data: JSONObject, issuedAt: Date, expiration: Date): ScidUpdateNotification? =
                    (data.opt("scid") as? String)?.let { ScidUpdateNotification(it, issuedAt, expiration) }
        }
    }

    class ShopItemsNotification(
            val shopItems: List<IdShopItem>,
            val token: String,
            issuedAt: Date,
            expiration: Date
    ) : IdNotification(issuedAt, expiration) {
        companion object {
            /**
             * Public, unlike the other parsers. A missing "items" array makes getJSONArray throw;
             * that exception is caught below along with any failure from IdShopItem.parseList.
             * Both cases give null.
             */
            fun fromJson(data: JSONObject, issuedAt: Date, expiration: Date): ShopItemsNotification? {
                return try {
                    val shopItems = IdShopItem.parseList(data.getJSONArray("items"))

                    // Same token rule as DonationReceived: absent, JSON null or non-string means
                    // no notification.
                    val token = data.opt("token").takeIf { it != JSONObject.NULL } as? String
                    token?.let { ShopItemsNotification(shopItems, it, issuedAt, expiration) }
                } catch (e: Exception) {
                    null
                }
            }
        }
    }

    /**
     * Like ScidUpdateNotification, it holds one string read with opt and uses identity equality.
     */
    class ScidNotification(
            val scid: String,
            issuedAt: Date,
            expiration: Date
    ) : IdNotification(issuedAt, expiration) {
        companion object {
            internal fun fromJson(data: JSONObject, issuedAt: Date, expiration: Date): ScidNotification? =
                    (data.opt("scid") as? String)?.let { ScidNotification(it, issuedAt, expiration) }
        }
    }

    /**
     * Its parser follows the same pattern: null when scid is absent or not a string.
     */
    class ScidDeletedNotification(
            val scid: String,
            issuedAt: Date,
            expiration: Date
    ) : IdNotification(issuedAt, expiration) {
        companion object {
            internal fun fromJson(data: JSONObject, issuedAt: Date, expiration: Date): ScidDeletedNotification? =
                    (data.opt("scid") as? String)?.let { ScidDeletedNotification(it, issuedAt, expiration) }
        }
    }

    /**
     * Reads its value from the "id" key rather than "scid"; null when that key is absent or not a
     * string.
     */
    class PlayerIdNotification(
            val id: String,
            issuedAt: Date,
            expiration: Date
    ) : IdNotification(issuedAt, expiration) {
        companion object {
            internal fun fromJson(data: JSONObject, issuedAt: Date, expiration: Date): PlayerIdNotification? =
                    (data.opt("id") as? String)?.let { PlayerIdNotification(it, issuedAt, expiration) }
        }
    }

    /**
     * Same shape and parsing as PlayerIdNotification, also keyed on "id".
     */
    class UserIdNotification(
            val id: String,
            issuedAt: Date,
            expiration: Date
    ) : IdNotification(issuedAt, expiration) {
        companion object {
            internal fun fromJson(data: JSONObject, issuedAt: Date, expiration: Date): UserIdNotification? =
                    (data.opt("id") as? String)?.let { UserIdNotification(it, issuedAt, expiration) }
        }
    }

    /**
     * The whole data object goes to IdFriend.fromJson, and a null result from it yields null here.
     */
    class FriendNotification(
            val friend: IdFriend,
            issuedAt: Date,
            expiration: Date
    ) : IdNotification(issuedAt, expiration) {
        companion object {
            /** The friend's object as IdFriend reads it: scid, name and avatarImage. */
            internal fun fromJson(data: JSONObject, issuedAt: Date, expiration: Date): FriendNotification? =
                    IdFriend.fromJson(data)?.let { FriendNotification(it, issuedAt, expiration) }
        }
    }

    companion object {
        /**
         * A notification as the ID servers send it to the game: {"type": the class's name, "issuedAt",
         * "expiration" and "notBefore": epoch milliseconds (no notBefore: shown at once), "data": the
         * fields its class takes}. Null for an unknown type or a malformed notification.
         */
        internal fun fromJson(json: String): IdNotification? = try {
            // Throws JSONException for text that is not a JSON object; the catch below turns that
            // into null.
            val notification = JSONObject(json)
            // data, issuedAt and expiration are read before the type is checked. If any of them is
            // missing, parsing fails even for a known type.
            val data = notification.getJSONObject("data")
            val issuedAt = Date(notification.getLong("issuedAt"))
            val expiration = Date(notification.getLong("expiration"))
            // optLong returns 0 when the key is absent, giving Date(0). Subclasses outside
            // VisibleNotification never receive this value.
            val notBefore = Date(notification.optLong("notBefore"))
            // Example:
            // {"type":"ScidNotification","issuedAt":1000,"expiration":2000,"data":{"scid":"x"}}
            // sets notBefore to Date(0). It then reaches ScidNotification.fromJson, which returns
            // ScidNotification("x", Date(1000), Date(2000)). A type string not listed here yields
            // null.
            when (notification.getString("type")) {
                "Promotion" -> VisibleNotification.Promotion.fromJson(data, issuedAt, expiration, notBefore)
                "InviteToPlay" -> VisibleNotification.InviteToPlay.fromJson(data, issuedAt, expiration, notBefore)
                "Custom" -> VisibleNotification.Custom.fromJson(data, issuedAt, expiration, notBefore)
                "FriendRequestsPending" -> VisibleNotification.FriendRequestsPending.fromJson(data, issuedAt, expiration, notBefore)
                "FriendRequestCreated" -> VisibleNotification.FriendRequestCreated.fromJson(data, issuedAt, expiration, notBefore)
                "DonationReceived" -> VisibleNotification.DonationReceived.fromJson(data, issuedAt, expiration, notBefore)
                "AddIngameFriends" -> VisibleNotification.AddIngameFriends.fromJson(data, issuedAt, expiration, notBefore)
                "ScidUpdateNotification" -> ScidUpdateNotification.fromJson(data, issuedAt, expiration)
                "ShopItemsNotification" -> ShopItemsNotification.fromJson(data, issuedAt, expiration)
                "ScidNotification" -> ScidNotification.fromJson(data, issuedAt, expiration)
                "ScidDeletedNotification" -> ScidDeletedNotification.fromJson(data, issuedAt, expiration)
                "PlayerIdNotification" -> PlayerIdNotification.fromJson(data, issuedAt, expiration)
                "UserIdNotification" -> UserIdNotification.fromJson(data, issuedAt, expiration)
                "FriendNotification" -> FriendNotification.fromJson(data, issuedAt, expiration)
                else -> null
            }
        } catch (e: JSONException) {
            // Only JSONException is caught here. That covers the get calls in this method and
            // those in the Promotion, InviteToPlay, Custom and FriendRequestsPending parsers.
            null
        }
    }

}
