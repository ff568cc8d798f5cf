/*
 * Shows another player's profile and lets the user change the friend relationship from it. The
 * back stack entry supplies the player's id and whatever is already known (name, avatar,
 * relationship), which is shown until the load answers. Every change of state goes through
 * setProfileState, which stores it, rebinds the header and passes it to the games child fragment.
 * load moves from Loading to Loaded or Failed. runAction wraps the current state in Pending while
 * a request runs, then sets the new relationship, or puts the old state back on failure. The state
 * is a field of the fragment, so a recreated view shows it again without a new request.
 */
package com.sellerex.id.ui.publicprofile

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.ParcelCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdPresenceStatus
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.HeadLandscapeFragment
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.HeadLoggedInFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBackFragment
import com.sellerex.id.ui.NavigationBackLandscapeFragment
import com.sellerex.id.ui.ContentFragment
import com.sellerex.id.ui.binding.setTextKeyBoldReplacements
import com.sellerex.id.ui.getBackStackEntry
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.util.ImageLoader
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.WidthAdjustingMultilineButton
import kotlinx.coroutines.Deferred
import java.util.Date

/**
 * Another player's profile: name, avatar, the relationship and the friend request actions it
 * allows, and the player's games (PublicProfileGamesFragment). The profile is loaded with
 * profiles.list; the actions go through the friends cache.
 */
internal class PublicProfileFragment : BaseFragment() {

    /**
     * profileId is the "p" parameter of a profile link, used when there is no scid. The presence
     * is not known to any caller yet and stays null.
     */
    data class BackStackEntry(
        val profileId: String?,
        val scid: String?,
        val name: String?,
        val avatarImage: String?,
        val relationship: IdRelationshipStatus?,
        val presence: IdPresenceStatus?,
        val blockIncomingFriendRequests: Boolean,
        val displayName: String?
    ) : BackStack.Entry(), KParcelable {

        /**
         * Reads the fields in exactly the order writeToParcel writes them. Null strings and null
         * parcelables come back as null.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readParcelable(IdRelationshipStatus::class.java.classLoader),
            parcel.readParcelable(IdPresenceStatus::class.java.classLoader),
            ParcelCompat.readBoolean(parcel),
            parcel.readString()
        )

        // The write order must match the read order of the Parcel constructor.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(profileId)
            dest.writeString(scid)
            dest.writeString(name)
            dest.writeString(avatarImage)
            // writeParcelable also accepts null, and readParcelable then returns null, so an
            // unknown relationship or presence survives the round trip.
            dest.writeParcelable(relationship, flags)
            dest.writeParcelable(presence, flags)
            // ParcelCompat writes and reads the flag as a whole value, matching
            // ParcelCompat.readBoolean in the constructor.
            ParcelCompat.writeBoolean(dest, blockIncomingFriendRequests)
            dest.writeString(displayName)
        }

        override fun describeContents(): Int = 0

        override fun hasBackAction(): Boolean = true

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out ContentFragment> {
            return when {
                // Mobile landscape gets the landscape back bar; every other layout gets the
                // standard one. headFragmentClass makes the same choice.
                mainActivity.resources.isMobileLandscape -> NavigationBackLandscapeFragment::class.java
                else -> NavigationBackFragment::class.java
            }
        }

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return when {
                mainActivity.resources.isMobileLandscape -> HeadLandscapeFragment::class.java
                else -> HeadLoggedInFragment::class.java
            }
        }

        override fun bodyFragmentClass(): Class<out BaseFragment> = PublicProfileFragment::class.java

        override fun headWidth(mainActivity: MainActivity, width: Int, start: Int, end: Int): Int {
            // The width always comes from HeadLandscapeFragment, whichever head class was chosen.
            return HeadLandscapeFragment.headWidth(width, start, end)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(parcel: Parcel): BackStackEntry = BackStackEntry(parcel)

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Looked up once on first use. It is read as nullable everywhere, and with no entry profileId
     * is null.
     */
    private val entry by lazy { getBackStackEntry<BackStackEntry>() }

    // The scid the profile is loaded with and donated to
    val profileId: String? get() = entry?.scid ?: entry?.profileId

    /**
     * Only setProfileState writes it. It outlives the view, and onViewCreated uses that to restore
     * it.
     */
    var profileState: ProfileState? = null
        private set

    val headerView: View? get() = view?.findViewById(R.id.publicProfileHeader)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_public_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Added only when no child is there already, as when the fragment manager restores one.
        // commitNow makes it findable at once, so the setProfileState below reaches it.
        if (childFragmentManager.findFragmentById(R.id.publicProfileContent) == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.publicProfileContent, PublicProfileGamesFragment())
                .commitNow()
        }
        view.findViewById<WidthAdjustingMultilineButton>(R.id.publicProfileAddButton).setOnClickListener {
            // Sends the friend request
            runAction({ scid -> SupercellId.sharedServices.friends.createFriendRequest(scid, null) }) { sent ->
                if (sent) IdRelationshipStatus.Acquaintance.RequestSent(Date()) else null
            }
        }
        view.findViewById<WidthAdjustingMultilineButton>(R.id.publicProfileAcceptButton).setOnClickListener {
            // The accepted profile's own relationship is used when present. Otherwise it counts as
            // friends from now.
            runAction({ scid -> SupercellId.sharedServices.friends.acceptFriendRequest(scid) }) { profile: IdPublicProfile? ->
                profile?.relationship ?: IdRelationshipStatus.Acquaintance.Friends(Date())
            }
        }
        view.findViewById<WidthAdjustingMultilineButton>(R.id.publicProfileRejectButton).setOnClickListener {
            // Rejecting leaves both players strangers.
            runAction({ scid -> SupercellId.sharedServices.friends.cancelRequest(scid) }) { IdRelationshipStatus.Strangers }
        }
        view.findViewById<WidthAdjustingMultilineButton>(R.id.publicProfileCancelButton).setOnClickListener {
            // Cancels the request this player sent
            runAction({ scid -> SupercellId.sharedServices.socialApi.postScidAction(scid, "/api/social/v2/friends.cancelRequest") }) {
                IdRelationshipStatus.Strangers
            }
        }
        val state = profileState
        // A failed or missing state loads again. A Loaded state from an earlier view, for example
        // after returning from another screen, is shown again without a request.
        if (state == null || state is ProfileState.Failed) {
            load()
        } else {
            setProfileState(state)
        }
    }

    override fun onResume() {
        super.onResume()
        // With neither scid nor profileId nothing can load, so the user sees a generic error and
        // the screen leaves.
        if (profileId == null) {
            mainActivity()?.showErrorMessage("generic") { mainActivity()?.popBackStack() }
        } else {
            SupercellId.sharedServices.analytics.trackScreen("Public Profile")
        }
    }

    private fun load() {
        // With no id nothing loads; onResume reports that case.
        val scid = profileId ?: return
        // Loading carries the entry's relationship, so the header can show it before the profile
        // arrives.
        setProfileState(ProfileState.Loading(entry?.relationship))
        // The games tab offers donations from the shop's inventory.
        SupercellId.sharedServices.shop.getItems()
        SupercellId.sharedServices.socialApi.getPublicProfiles(listOf(scid)).subscribeUiWith(this, { fragment, profiles ->
            val profile = profiles.firstOrNull { it.scid == scid }
            fragment.setProfileState(
                if (profile != null) {
                    ProfileState.Loaded(profile, profile.relationship)
                } else {
                    // Keeps the relationship of the current state, which here is the Loading
                    // state's, taken from the entry.
                    ProfileState.Failed(NoSuchElementException(scid), fragment.profileState?.relationship)
                }
            )
            // An unknown player: the error shows, and the screen leaves once it is dismissed.
            if (profile == null) fragment.mainActivity()?.showErrorDialog(NoSuchElementException(scid)) { fragment.mainActivity()?.popBackStack() }
        }, { fragment, error ->
            fragment.setProfileState(ProfileState.Failed(error, fragment.profileState?.relationship))
            // Unlike the unknown-player case, the screen stays. The Failed state makes the next
            // onViewCreated load again.
            fragment.mainActivity()?.showErrorDialog(error)
        })
    }

    /**
     * Runs a friend request action on the shown profile; its result gives the new relationship,
     * null keeps the old one. A failure restores the state before the action.
     */
    private fun <T> runAction(action: (String) -> Deferred<T>, newRelationship: (T) -> IdRelationshipStatus?) {
        // With no id or no state, a tap does nothing.
        val scid = profileId ?: return
        val state = profileState ?: return
        // Pending is not Loaded, so bindHeader hides every action button until the request ends.
        // The name and avatar stay, because resolved looks through Pending.
        setProfileState(ProfileState.Pending(state))
        action(scid).subscribeUiWith(this, { fragment, result ->
            fragment.setProfileState(state.withRelationship(newRelationship(result) ?: state.relationship))
            // The friend lists show the change too.
            SupercellId.sharedServices.friends.lastFetchTime = 0
            SupercellId.sharedServices.friends.getFriends()
        }, { fragment, error ->
            fragment.setProfileState(state)
            fragment.mainActivity()?.showErrorDialog(error)
        })
    }

    private fun setProfileState(state: ProfileState) {
        // The field is set first, because bindHeader reads it rather than the argument.
        profileState = state
        bindHeader()
        (childFragmentManager.findFragmentById(R.id.publicProfileContent) as? PublicProfileGamesFragment)
            ?.updateFromProfile(state)
    }

    private fun bindHeader() {
        val view = view ?: return
        val state = profileState
        // Through resolved, a Pending state still yields the profile of the Loaded state beneath
        // it.
        val profile = (state?.resolved as? ProfileState.Loaded)?.profile
        // Uses the loaded name first, then the entry's name, then its display name.
        view.findViewById<TextView>(R.id.publicProfileName).text = profile?.name ?: entry?.name ?: entry?.displayName
        ImageLoader.loadAvatar(profile?.avatarImage ?: entry?.avatarImage, view.findViewById<ImageView>(R.id.publicProfileImage), resources)

        // Pending passes through the relationship of the state it wraps.
        val relationship = state?.relationship
        val relationshipLabel = view.findViewById<TextView>(R.id.publicProfileRelationship)
        // Only the two request states get a label; friends, strangers and unknown get none.
        val relationshipKey = when (relationship) {
            is IdRelationshipStatus.Acquaintance.RequestSent -> "account_friend_status_pending"
            is IdRelationshipStatus.Acquaintance.RequestReceived -> "account_messages_friend_request"
            else -> null
        }
        if (relationshipKey != null) {
            relationshipLabel.setTextKeyBoldReplacements(relationshipKey)
            relationshipLabel.visibility = View.VISIBLE
        } else {
            // The text is cleared as well as hidden, so no old label remains when it shows again.
            relationshipLabel.text = null
            relationshipLabel.visibility = View.GONE
        }

        // No action while one is on its way or before the profile is known.
        val actionsShown = state is ProfileState.Loaded
        // The loaded profile's setting comes first, then the entry's; with neither, requests count
        // as allowed.
        val blocked = profile?.blockIncomingFriendRequests ?: entry?.blockIncomingFriendRequests ?: false
        // Add shows only for strangers who accept requests. For example, Loaded with Strangers and
        // blocked true hides it.
        view.findViewById<View>(R.id.publicProfileAddButton).visibility =
            if (actionsShown && relationship is IdRelationshipStatus.Strangers && !blocked) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.publicProfileCancelButton).visibility =
            if (actionsShown && relationship is IdRelationshipStatus.Acquaintance.RequestSent) View.VISIBLE else View.GONE
        // Accept and reject show and hide together, for a request this player received.
        val received = actionsShown && relationship is IdRelationshipStatus.Acquaintance.RequestReceived
        view.findViewById<View>(R.id.publicProfileAcceptButton).visibility = if (received) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.publicProfileRejectButton).visibility = if (received) View.VISIBLE else View.GONE
    }
}
