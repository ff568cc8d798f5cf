/*
 * Builds the add-friends screen: the player's QR code, an info button, a share button and a link
 * to the game's friends list. The QR image follows the shared profile through profileListener,
 * which is called once with the current value and then registered until the view is destroyed. The
 * link's title is filled in asynchronously with the game's localized name. Each click is logged to
 * analytics before it acts.
 */
package com.sellerex.id.ui.invitefriends

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.LoggedInBackEntry
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.binding.setTextKeyWithReplacements
import com.sellerex.id.ui.invitefriends.friends.IngameFriendsFragment
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.util.BitmapLoader
import com.sellerex.id.util.donation.ProfileState
import com.sellerex.id.util.successUiWith
import java.lang.ref.WeakReference

/**
 * The window's add-friends screen: the player's code with its info bubble, share invite, and the
 * way to the game's friends below.
 */
internal class InviteFriendsFragment : BaseFragment() {

    /** Set while the share chooser is open; cleared in onResume. */
    internal var sharing = false

    /**
     * Does nothing until the profile resolves with a QR URL; the bitmap is delivered only while
     * the fragment is still there, and is dropped if its view is gone by then.
     */
    private val profileListener: (ProfileState?) -> Unit = { state ->
        state?.resolvedProfile?.qrCodeURL?.let { url ->
            BitmapLoader.loadBitmap(url).successUiWith(this) { fragment: InviteFriendsFragment, bitmap: Bitmap ->
                fragment.view?.findViewById<ImageView>(R.id.qr_code)?.setImageBitmap(bitmap)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_invite_friends, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageButton>(R.id.my_code_info_button).setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Invite Friends", "click", "My QR code info")
            mainActivity()?.showMyCodeInfoDialogPopup(it)
        }
        view.findViewById<LinearLayout>(R.id.share_invite).setOnClickListener(ShareInviteClickListener(this))
        view.findViewById<LinearLayout>(R.id.ingame_friends).setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Invite Friends", "click", "In-game friends")
            mainActivity()?.pushEntry(IngameFriendsFragment.BackStackEntry())
        }

        // A weak reference keeps the name callback from holding the view; if the view is gone by
        // then, the title is not set.
        val weakTitle = WeakReference(view.findViewById<TextView>(R.id.ingame_friends_title))
        SupercellId.sharedServices.config.gameLocalizedName { name ->
            weakTitle.get()?.setTextKeyWithReplacements("account_invite_friends_ingame_title", "game" to name)
        }

        // Called by hand before registering so a profile that is already loaded shows its code at
        // once.
        profileListener(SupercellId.sharedServices.profile.value)
        SupercellId.sharedServices.profile.addListener(profileListener)
    }

    override fun onDestroyView() {
        SupercellId.sharedServices.profile.removeListener(profileListener)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Coming back from the share chooser resumes the fragment, which allows sharing again.
        sharing = false
        SupercellId.sharedServices.analytics.trackScreen("Invite Friends")
    }

    class BackStackEntry() : LoggedInBackEntry() {
        constructor(parcel: Parcel) : this()

        override fun bodyFragmentClass(): Class<out BaseFragment> = InviteFriendsFragment::class.java

        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel) = BackStackEntry(parcel)
            override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
        }
    }
}
