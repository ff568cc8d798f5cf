/*
 * Client for the profile, friend, account and inventory endpoints, built on BaseApiClient. Every
 * call goes through the overridden post and returns a Deferred that is built by chaining then
 * steps. The first step unwraps the reply with handleResponseData, or with handleResponse when
 * only success matters. The last step parses the result into a model, a map of outcomes, or true.
 * Four methods share the profiles.list endpoint and differ in the format they send, the token they
 * use, and the array they read back.
 */
package com.sellerex.id.api

import com.sellerex.id.IdIngameFriend
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdAccountProfile
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdIngameFriendInfo
import com.sellerex.id.model.IdProfile
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdSharedAccountProfile
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.util.Either
import com.sellerex.id.util.pairsToMap
import com.sellerex.id.util.then
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import org.json.JSONArray
import org.json.JSONObject

/**
 * Social/friend-related API.
 *
 * All requests check the socialFeatureEnabled flag first. When it is disabled,
 * they fail with ApiError("social_feature_disabled") without being sent.
 */
internal class SocialApi(
    serverUrl: String, applicationName: String?
) : BaseApiClient(serverUrl, applicationName) {

    fun sendRequest(serverUrl: String, applicationName: String?) {
        configure(serverUrl, applicationName)
    }

    override fun post(relativeUrl: String, parameters: Map<String, String>?, accessToken: String?): Deferred<JSONObject> {
        if (!SupercellId.sharedServices.config.getSocialFeatureEnabled()) {
            // The Deferred is already failed when it is returned, so a caller that awaits it gets
            // the ApiError at once.
            return CompletableDeferred<JSONObject>().apply { completeExceptionally(ApiError("social_feature_disabled")) }
        }
        return super.post(relativeUrl, parameters, accessToken)
    }

    // region Profile

    fun getProfile(): Deferred<IdProfile> {
        return post("/api/social/v1/profile.get").then { responseData ->
            handleResponseData(responseData)
        }.then { data ->
            IdProfile(data)
        }
    }

    fun validateProfileName(name: String): Deferred<String> {
        // Uses the server's profileName when the data has one and falls back to the submitted name
        // otherwise; e.g. validating "Bob" with no profileName in the data resolves to "Bob".
        return post("/api/social/v1/profile.validate", mapOf("name" to name)).then { responseData ->
            handleResponseData(responseData)
        }.then { data ->
            data.optString("profileName", name)
        }
    }

    // endregion

    // region Friends

    fun postScidAction(scid: String, relativeUrl: String): Deferred<Boolean> {
        // The response body is dropped once handleResponse has run, so the result carries only
        // success, as true.
        return post(relativeUrl, mapOf("scid" to scid)).then { responseData ->
            handleResponse(responseData)
        }.then {
            true
        }
    }

    fun rejectFriendRequest(scid: String): Deferred<Boolean> {
        return postScidAction(scid, "/api/social/v1/friends.rejectRequest")
    }

    fun createFriendRequests(
        scids: List<String>, playerIds: List<String>, source: String?
    ): Deferred<Pair<Map<String, Either<Boolean, Exception>>, Map<String, Either<Boolean, Exception>>>> {
        // An empty list is sent as null rather than "[]"; whether that key is then left out
        // depends on how pairsToMap treats null values.
        val scidJson = if (scids.isEmpty()) null else JSONArray(scids).toString()
        val appAccounts = if (playerIds.isEmpty()) null else JSONArray(playerIds).toString()
        val params = pairsToMap(
            "scids" to scidJson,
            "appAccounts" to appAccounts,
            "source" to source
        )
        // Per the return type, the result pairs two maps of per-id outcomes; AccountLookupMapper
        // builds them from the unwrapped data.
        return post("/api/social/v2/friends.createRequest", params).then { data ->
            handleResponseData(data)
        }.then(AccountLookupMapper(this))
    }

    fun acceptFriendRequests(scids: List<String>): Deferred<Map<String, Either<IdPublicProfile, Exception>>> {
        // Resolves to one Left profile or Right exception per scid key in the returned data, via
        // ProfileResultMapper.
        return post("/api/social/v1/friends.acceptRequest", mapOf("scids" to JSONArray(scids).toString())).then { data ->
            handleResponseData(data)
        }.then(ProfileResultMapper(this))
    }

    fun inviteToPlay(scids: Collection<String>): Deferred<Boolean> {
        // There is no empty check here, so an empty collection still posts "[]".
        return post("/api/social/v1/ingame.invitetoplay", mapOf("scids" to JSONArray(scids).toString())).then { data ->
            handleResponseData(data)
        }.then {
            true
        }
    }

    fun getFriendProfiles(friends: List<IdFriendInfo>): Deferred<List<IdPublicProfile>> {
        // An empty list resolves at once with an empty result and sends no request, so the feature
        // flag is not checked either.
        if (friends.isEmpty()) return CompletableDeferred<List<IdPublicProfile>>(emptyList())
        val scids = friends.map { it.scid }
        // FULL format; the profiles are read from the "data" array of the unwrapped response.
        return post("/api/social/v1/profiles.list", mapOf("scids" to JSONArray(scids).toString(), "format" to "FULL"))
            .then { data -> handleResponseData(data) }
            .then { data -> IdPublicProfile.fromJsonArray(data.getJSONArray("data")) }
    }

    fun getIngameFriendProfiles(ingameFriends: List<IdIngameFriend>): Deferred<List<IdIngameFriendInfo>> {
        if (ingameFriends.isEmpty()) return CompletableDeferred<List<IdIngameFriendInfo>>(emptyList())
        // Friends without a supercellId are left out of the request, e.g. three friends with one
        // null id send two scids. IngameFriendMerger still receives the full list.
        val scids = ingameFriends.mapNotNull { it.supercellId }
        return post("/api/social/v1/profiles.list", mapOf("scids" to JSONArray(scids).toString()))
            .then { data -> handleResponseData(data) }
            .then(IngameFriendMerger(ingameFriends))
    }

    // endregion

    // region Accounts

    fun getAccountProfiles(): Deferred<List<IdAccountProfile>> {
        // A single snapshot is used both for the request and by ProfileListParser, so both see the
        // same accounts in the same order.
        val accounts = SupercellId.accounts.toList()
        // The first account whose scidToken is neither null nor empty supplies the token for the
        // whole batch; e.g. tokens [null, "", "t3"] pick "t3".
        val accessToken = accounts.map { it.scidToken }.firstOrNull { !it.isNullOrEmpty() }

        return if (accessToken != null) {
            post(
                "/api/social/v1/profiles.list", mapOf(
                    "scids" to JSONArray(accounts.map { it.supercellId }).toString(),
                    "format" to "SYSTEM_PROGRESS"
                ),
                accessToken
            ).then { data -> handleResponseData(data) }.then(ProfileListParser(accounts))
        } else {
            // With no usable token, no request is sent. Each account is wrapped with its other
            // three fields set to null, so the list is as long as before.
            CompletableDeferred(accounts.map { IdAccountProfile(it, null, null, null) })
        }
    }

    fun getSharedAccountProfiles(): Deferred<List<IdSharedAccountProfile>> {
        val accounts = SupercellId.sharedServices.accountsToImport
        // The token is chosen the same way as in getAccountProfiles.
        val accessToken = accounts.map { it.scidToken }.firstOrNull { !it.isNullOrEmpty() }

        return if (accessToken != null) {
            post("/api/social/v1/profiles.list",
                mapOf(
                    "scids" to JSONArray(accounts.map { it.supercellId }.toList()).toString(),
                    "format" to "FULL"
                ),
                accessToken
            ).then { data -> handleResponseData(data) }.then { data ->
                IdSharedAccountProfile.parseList(accounts, data.getJSONArray("items"))
            }
        } else {
            // Unlike getAccountProfiles, a missing token here fails with ApiError("generic") and
            // does not fall back to local data.
            CompletableDeferred<List<IdSharedAccountProfile>>().apply { completeExceptionally(ApiError("generic")) }
        }
    }

    // endregion

    // region Shop

    fun donateItem(game: String, type: IdShopItem.ShopItemType, scid: String): Deferred<IdShopItem> {
        // This is the same chain as acceptItem, written with function references: unwrap the
        // reply, take "item", then construct an IdShopItem. The item type is sent as type.value.
        return post("/api/inventory/v1/items.donate",
            mapOf(
                "application" to game,
                "itemType" to type.value,
                "scid" to scid
            )
        ).then(::handleResponseData).then { it.getJSONObject("item") }.then(::IdShopItem)
    }

    fun acceptItem(shopItem: IdShopItem): Deferred<IdShopItem> {
        // Only shopItem.id is sent; the result is a new IdShopItem built from the server's "item".
        return post("/api/inventory/v1/items.accept", mapOf("itemId" to shopItem.id)).then { responseData ->
            handleResponseData(responseData)
        }.then { data ->
            data.getJSONObject("item")
        }.then { data ->
            IdShopItem(data)
        }
    }

    fun rejectItem(shopItem: IdShopItem): Deferred<Boolean> {
        return post("/api/inventory/v1/items.reject", mapOf("itemId" to shopItem.id)).then { responseData ->
            handleResponse(responseData)
        }.then {
            true
        }
    }

    // endregion

    // The full public profiles of the given players (PublicProfileFragment), as getFriendProfiles
    // loads them.
    fun getPublicProfiles(scids: List<String>): Deferred<List<IdPublicProfile>> {
        // Unlike getFriendProfiles, this has no empty-list shortcut, so an empty scids list still
        // posts "[]".
        return post("/api/social/v1/profiles.list", mapOf("scids" to JSONArray(scids).toString(), "format" to "FULL"))
            .then { data -> handleResponseData(data) }
            .then { data -> IdPublicProfile.fromJsonArray(data.getJSONArray("data")) }
    }

    /**
     * Resolves to the claimed item parsed from the "item" object of the unwrapped reply.
     */
    fun claimItem(itemId: String): Deferred<IdShopItem> =
        post("/api/inventory/v1/items.claim", mapOf("itemId" to itemId))
            .then(::handleResponseData).then { it.getJSONObject("item") }.then(::IdShopItem)

    /**
     * The body is dropped once handleResponse has run, and the result resolves to true.
     */
    fun completeClaim(claimToken: String): Deferred<Boolean> =
        post("/api/inventory/v1/items.completeClaim", mapOf("claimToken" to claimToken))
            .then(::handleResponse).then { true }

    /** The player's avatar rendered by the server as PNG, at most maxWidth x maxHeight pixels. */
    fun getAvatarImage(maxWidth: Int, maxHeight: Int): Deferred<ByteArray> =
        post("/api/social/v1/profile.avatarImage", mapOf("maxWidth" to maxWidth.toString(), "maxHeight" to maxHeight.toString()))
            .then(::handleResponseData).then { android.util.Base64.decode(it.getString("image"), android.util.Base64.DEFAULT) }
}
