/*
 * Holds the current user's profile state as an observable value, changed only through private
 * reducing actions. Each new server profile is mirrored into the "IdProfiles" shared preferences
 * under the Supercell ID key. On creation it loads any cached profile in the background, and
 * fetchProfile and updateProfile then replace it with server data. updateProfile applies the
 * requested changes locally first, sends them, and on failure discards the local layer. Every
 * server result also recomputes the onboarding badge from the social-feature flag and profile
 * completeness.
 */
package com.sellerex.id.util.donation

import android.content.Context
import android.util.Log
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfile
import com.sellerex.id.model.IdProfileInfo
import com.sellerex.id.model.IdSetProfileResponse
import com.sellerex.id.util.async
import com.sellerex.id.util.fail
import com.sellerex.id.util.pairsToMap
import kotlinx.coroutines.Deferred
import com.sellerex.id.util.success
import com.sellerex.id.util.then
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class ProfileManager(
    private val context: Context,
    private val supercellId: String?
) : ObservableValue<ProfileState?>() {

    /**
     * A null or empty supercellId skips loading entirely; otherwise the stored JSON is read inside
     * async, and unreadable JSON is treated as no cache.
     */
    init {
        supercellId?.takeIf { it.isNotEmpty() }?.run {
            async {
                context.getSharedPreferences("IdProfiles", Context.MODE_PRIVATE)
                    ?.getString(this, null)
                    ?.let { jsonProfile ->
                        try {
                            IdProfile(JSONObject(jsonProfile))
                        } catch (jsonException: JSONException) {
                            null
                        }
                    }
                    ?.also {
                        // ResetFromPersistentStorage only fills an empty state, so if a server
                        // profile arrived before this read, the cached copy is ignored; the badge
                        // is still updated from the cached profile.
                        dispatch(ProfileAction.ResetFromPersistentStorage(it))
                        SupercellId.sharedServices.notificationBadge.setNeedsOnboarding(
                            SupercellId.sharedServices.config.getSocialFeatureEnabled() &&
                                    it.isProfileComplete())
                    }
            }
        }
    }

    override fun onValueChanged(oldValue: ProfileState?, newValue: ProfileState?) {
        val oldServerProfile = oldValue?.serverProfile
        val newServerProfile = newValue?.serverProfile

        // Writes only when serverProfile changed by equality and is non-null, so updates that
        // leave it equal, or set it to null, write nothing.
        if (oldServerProfile != newServerProfile && newServerProfile != null) {
            supercellId?.takeIf { it.isNotEmpty() }?.run {
                async {
                    context.getSharedPreferences("IdProfiles", Context.MODE_PRIVATE)
                        .edit()
                        .apply {
                            // This JSON is what init and LoadAccountProfiles later read back and
                            // pass to IdProfile(JSONObject); name and avatarImage become nested
                            // objects holding their change-allowed time, and each is left out when
                            // null.
                            val jsonProfile = JSONObject().apply {
                                put("scid", newServerProfile.scid)
                                newServerProfile.name?.also { name ->
                                    put(
                                        "name", JSONObject().apply {
                                            put("name", name)
                                            put("changeAllowed", newServerProfile.nameChangeAllowed.time)
                                        }
                                    )
                                }
                                newServerProfile.avatarImage?.also { avatarImage ->
                                    put(
                                        "avatarImage", JSONObject().apply {
                                            put("image", avatarImage)
                                            put("changeAllowed", newServerProfile.avatarChangeAllowed.time)
                                        }
                                    )
                                }
                                // putOpt skips a null qrCodeURL instead of storing it.
                                putOpt("qrCodeURL", newServerProfile.qrCodeURL)
                                put("universalLink", newServerProfile.universalLink)
                                put("forcedOfflineStatus", newServerProfile.forcedOfflineStatus)
                                put("blockIncomingFriendRequests", newServerProfile.blockIncomingFriendRequests)
                                put(
                                    "availableSystems",
                                    JSONArray().apply {
                                        // Available systems are serialized with toJson(), while
                                        // connected systems below are written from their json
                                        // property.
                                        newServerProfile.availableSystems.forEach { system ->
                                            put(system.toJson())
                                        }
                                    }
                                )
                                put(
                                    "connectedSystems",
                                    JSONArray().apply {
                                        newServerProfile.connectedSystems.forEach { system ->
                                            put(system.json)
                                        }
                                    }
                                )
                            }
                            // The key is the Supercell ID itself, the same key init and
                            // LoadAccountProfiles read.
                            putString(this@run, jsonProfile.toString())
                            apply()
                        }
                        .also { Log.d("ProfileStorage", "saved to persistent storage ${this@run}") }
                }
            }
        }
    }

    /**
     * Each action computes the next state from the current one in reduce.
     */
    private sealed class ProfileAction : Action<ProfileState?> {
        // Only used when no state has been set yet
        data class ResetFromPersistentStorage(val profile: IdProfile) : ProfileAction() {
            override fun reduce(state: ProfileState?): ProfileState? =
                state ?: ProfileState.FromPersistentStorage(profile)
        }

        /**
         * Replaces whatever state exists, cached or locally edited, with the server profile.
         */
        data class ResetFromServer(val profile: IdProfile) : ProfileAction() {
            override fun reduce(state: ProfileState?): ProfileState? =
                ProfileState.FromServer(profile)
        }

        object Clear : ProfileAction() {
            /**
             * withLocalProfile(null) removes the local profile layer; a null state stays null.
             */
            override fun reduce(state: ProfileState?): ProfileState? = state?.withLocalProfile(null)
        }

        data class UpdateFromServer(val profileInfo: IdProfileInfo) : ProfileAction() {
            /**
             * Copies every field from profileInfo but keeps availableSystems and connectedSystems
             * from the current resolved profile, or uses empty lists when there is no state.
             */
            override fun reduce(state: ProfileState?): ProfileState? {
                return IdProfile(
                    profileInfo.scid,
                    profileInfo.name,
                    profileInfo.nameChangeAllowed,
                    profileInfo.avatarImage,
                    profileInfo.avatarChangeAllowed,
                    profileInfo.qrCodeURL,
                    profileInfo.universalLink,
                    profileInfo.forcedOfflineStatus,
                    profileInfo.blockIncomingFriendRequests,
                    state?.resolvedProfile?.availableSystems ?: emptyList(),
                    state?.resolvedProfile?.connectedSystems ?: emptyList(),
                ).run {
                    ProfileState.FromServer(this)
                }
            }
        }

        data class UpdateLocal(
            val name: String?,
            val avatarImage: String?,
            val forcedOfflineStatus: Boolean?,
            val blockIncomingFriendRequests: Boolean?,
        ) : ProfileAction() {

            /**
             * Null arguments keep the current value: name "Kai" with the rest null, over a profile
             * named "Old" with avatar "a1", gives name "Kai" and avatar "a1". With no state yet,
             * the state stays null.
             */
            override fun reduce(state: ProfileState?): ProfileState? = state?.run {
                val profile = resolvedProfile
                val newName = name ?: profile.name
                val newAvatarImage = avatarImage ?: profile.avatarImage
                val newForcedOfflineStatus = forcedOfflineStatus ?: profile.forcedOfflineStatus
                val newBlockIncomingFriendRequests = blockIncomingFriendRequests ?: profile.blockIncomingFriendRequests
                profile.copy(
                    name = newName,
                    avatarImage = newAvatarImage,
                    forcedOfflineStatus = newForcedOfflineStatus,
                    blockIncomingFriendRequests = newBlockIncomingFriendRequests,
                ).run {
                    withLocalProfile(this)
                }
            }
        }
    }

    /**
     * The edit shows immediately through the local layer, before the request is sent; the returned
     * Deferred completes with the parsed server response.
     */
    fun updateProfile(
        name: String? = null,
        avatarImage: String? = null,
        forcedOfflineStatus: Boolean? = null,
        blockIncomingFriendRequests: Boolean? = null
    ): Deferred<IdSetProfileResponse> {
        dispatch(
            ProfileAction.UpdateLocal(
                name,
                avatarImage,
                forcedOfflineStatus,
                blockIncomingFriendRequests
            )
        )

        // Booleans are sent as the strings "true" or "false"; null arguments reach pairsToMap as
        // null values.
        return SupercellId.sharedServices.socialApi
            .let { socialApi ->
                socialApi.post(
                    "/api/social/v1/profile.set",
                    pairsToMap(
                        "name" to name,
                        "avatarImage" to avatarImage,
                        "forcedOfflineStatus" to forcedOfflineStatus?.let { if (it) "true" else "false" },
                        "blockIncomingFriendRequests" to blockIncomingFriendRequests?.let { if (it) "true" else "false" }
                    )
                )
            }
            .then(SupercellId.sharedServices.socialApi::extractDataWithWarnings)
            .then { (data, warnings) -> IdSetProfileResponse(IdProfile(data), warnings) }
            .success {
                // The server's answer replaces the whole state, including the local edit
                // dispatched above.
                dispatch(ProfileAction.ResetFromServer(it.profile))

                SupercellId.sharedServices.notificationBadge.setNeedsOnboarding(
                    SupercellId.sharedServices.config.getSocialFeatureEnabled() &&
                            it.profile.isProfileComplete())
            }
            .fail {
                // Drop the local changes made before the request was sent
                dispatch(ProfileAction.Clear)

                // After Clear, the badge uses whatever resolved profile remains, or false if there
                // is no state.
                SupercellId.sharedServices.notificationBadge.setNeedsOnboarding(
                    SupercellId.sharedServices.config.getSocialFeatureEnabled() &&
                            (value?.resolvedProfile?.isProfileComplete() ?: false))
            }
    }

    companion object

    /**
     * Only a success handler is attached here, so a failed fetch leaves the state and badge as
     * they are.
     */
    fun fetchProfile(): Deferred<IdProfile> {
        return SupercellId.sharedServices.socialApi.getProfile()
            .success {
                dispatch(ProfileAction.ResetFromServer(it))

                SupercellId.sharedServices.notificationBadge.setNeedsOnboarding(
                    SupercellId.sharedServices.config.getSocialFeatureEnabled() &&
                            (it.isProfileComplete()))
            }
    }
}
