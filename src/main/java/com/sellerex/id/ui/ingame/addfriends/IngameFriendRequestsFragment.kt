/*
 * Shows received friend requests with accept and decline buttons, and a progress bar until rows
 * are known. When the view is created, a result handler built on this fragment is registered with
 * the shared friends service and friends are requested; setRows is where rows come in, switching
 * between progress bar and list and handing rows to the adapter. Accept and decline taps reach the
 * companion functions, which call the friends service and pass failures back with this fragment.
 * The handler is registered only between onViewCreated and onDestroyView. BackStackEntry tells the
 * main activity which head and navigation fragments surround this body and how to size them.
 */
package com.sellerex.id.ui.ingame.addfriends

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriends
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.HeadLandscapeFragment
import com.sellerex.id.ui.ContentFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBackLandscapeFragment
import com.sellerex.id.ui.NavigationBackLightFragment
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.binding.setTextKeyTimeAgo
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.util.DensityValues
import com.sellerex.id.util.Either
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.ImageLoader
import com.sellerex.id.util.applyBackground
import com.sellerex.id.util.MessageRow
import com.sellerex.id.util.NameFormatter
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.ViewUtils
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.view.WidthAdjustingMultilineButton
import com.sellerex.id.util.marginParams
import kotlinx.android.synthetic.main.fragment_ingame_friend_requests.*
import kotlinx.android.synthetic.main.fragment_ingame_friend_requests_item_friend_request.view.*
import kotlin.math.roundToInt

internal class IngameFriendRequestsFragment : BaseFragment() {



    /**
     * Last rows given to setRows, null while still loading; kept on the fragment, so a recreated
     * view shows them at once.
     */
    private var requests: List<Row>? = null
    override val toolbar: View
        get() = toolbar_wrapper

    override val fadeViews: List<View> get() = listOf(toolbar_background, toolbar_shadow)

    override val recyclerView: RecyclerView? get() = invitesList

    /**
     * 8 * 2.5 gives 20dp in pixels, for example 60px at density 3.0; used as the translation
     * range.
     */
    private val listOffset = 8 * 2.5f * DensityValues.density
    override val translationRange: Float get() = listOffset

    /**
     * Created once per fragment so the same instance goes to addListener and removeListener.
     */
    private val rowsListener: (Either<IdFriends, NormalizedError>?) -> Unit = FriendRequestsResultHandler(this)

    /**
     * Null means loading: the list is hidden and the progress bar shown; any list, even an empty
     * one, shows the list. Safe calls make this work with no view, and rows reach the adapter only
     * when one is attached.
     */
    internal fun setRows(rows: List<Row>?) {
        this.requests = rows
        if (rows == null) {
            invitesList?.visibility = View.INVISIBLE
            progressBar?.visibility = View.VISIBLE
        } else {
            invitesList?.visibility = View.VISIBLE
            progressBar?.visibility = View.INVISIBLE
        }
        (invitesList?.adapter as? FriendRequestsAdapter)?.submitRows(rows)
    }

    /**
     * Head used above the list except in mobile landscape, as chosen by
     * BackStackEntry.headFragmentClass.
     */
    class HeadFragment : BaseFragment() {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_ingame_friend_requests_head, container, false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ingame_friend_requests, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // immediately display retrieved rows
        setRows(requests)

        // The setRows call above runs before any adapter is attached, so it only sets visibility;
        // the adapter created below is seeded with the same rows.
        invitesList.setHasFixedSize(true)
        invitesList.layoutManager = LinearLayoutManagerWrapper(context)
        invitesList.adapter = FriendRequestsAdapter(this, requests ?: emptyList())
        // The listener is added before getFriends so that a result for this request reaches it.
        SupercellId.sharedServices.friends.addListener(rowsListener)
        SupercellId.sharedServices.friends.getFriends()
    }

    override fun onDestroyView() {
        // Undoes the addListener from onViewCreated; without it the service would keep calling
        // into a fragment whose view is gone.
        SupercellId.sharedServices.friends.removeListener(rowsListener)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        SupercellId.sharedServices.analytics.trackScreen("In-Game - Friend Requests")
    }

    companion object {

        /**
         * Accepts by friend id; a failure is passed with this fragment to failUiWith using
         * FriendRequestsErrorHandler.
         */
        @JvmStatic
        fun acceptRequest(fragment: IngameFriendRequestsFragment, row: FriendRow) {
            SupercellId.sharedServices.friends.acceptFriendRequest(row.friendId)
                    .failUiWith(fragment, FriendRequestsErrorHandler)
        }

        @JvmStatic
        fun declineRequest(fragment: IngameFriendRequestsFragment, row: FriendRow) {
            SupercellId.sharedServices.friends.cancelRequest(row.friendId)
                    .failUiWith(fragment, FriendRequestsRetryErrorHandler)
        }
    }

    /**
     * Binds FriendRow, ErrorRow and MessageRow items; any other row type is left as inflated.
     */
    class FriendRequestsAdapter(fragment: IngameFriendRequestsFragment, rows: List<Row>)
        : FragmentRowAdapter<IngameFriendRequestsFragment>(fragment, rows) {

        override fun onBindRow(holder: RowAdapter.RowViewHolder, position: Int, row: Row) {

            val itemView = holder.containerView

            if (row is FriendRow) {
                // Which corners of the card are rounded depends on the row's position in rows.
                applyBackground(
                    itemView.messageContainer,
                    rows.roundTopCorners(position),
                    rows.roundBottomCorners(position),
                    0,
                    0
                )
                itemView.context?.resources?.let {
                    ImageLoader.loadAvatar(
                            row.avatarUrl,
                            itemView.friendImageView,
                            it
                    )
                }
                // Without a name, the formatted id is shown in gray instead of the name in black.
                itemView.friendNameLabel.text = row.friendName ?: NameFormatter.format(row.friendId)
                itemView.friendNameLabel.setTextColor(ContextCompat.getColor(itemView.context,
                        if (row.friendName != null) R.color.black else R.color.gray40
                ))
                itemView.requestStatusLabel.setTextKeyTimeAgo(row.requestDate)
                // Both buttons are enabled on every bind because the click listeners disable them
                // and item views are reused.
                itemView.confirmButton.isEnabled = true
                itemView.declineButton.isEnabled = true
                // New listeners capture this row, so a reused view never acts on the request it
                // showed before.
                itemView.confirmButton.setOnClickListener(AcceptClickListener(this, row))
                itemView.declineButton.setOnClickListener(DeclineClickListener(this, row))
                itemView.messageContainer.setOnClickListener(FriendProfileClickListener(this, row))
            } else if (row is ErrorRow) {
                val errorContainer = itemView.findViewById<LinearLayout>(R.id.errorContainer)
                // The top margin is set to 0 and layout is requested so the change takes effect.
                val params = errorContainer.marginParams
                params?.topMargin = 0
                errorContainer.requestLayout()
                itemView.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton)
                        .setOnClickListener(ErrorRetryClickListener)
            } else if (row is MessageRow) {
                // Only the message image is made visible; the rest of the message layout is not
                // touched.
                itemView.findViewById<ImageView>(R.id.message_image).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Entry for this screen on the back stack; it holds no state, so parceling writes nothing and
     * the creator builds a new entry.
     */
    class BackStackEntry : BackStack.Entry() {
        override val singleTop: Boolean = true
        override fun hasBackAction(): Boolean = true

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out ContentFragment> {
            // Mobile landscape gets the landscape back navigation and head; every other layout
            // gets the light back navigation and HeadFragment.
            if (mainActivity.resources.isMobileLandscape) {
                return NavigationBackLandscapeFragment::class.java
            }
            return NavigationBackLightFragment::class.java
        }

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            if (mainActivity.resources.isMobileLandscape) {
                return HeadLandscapeFragment::class.java
            }
            return HeadFragment::class.java
        }

        /**
         * Adds 68dp to the top. At density 3.0 that is 204px.
         */
        override fun headHeight(mainActivity: MainActivity, height: Int, top: Int, bottom: Int): Int
                = top + (68 * DensityValues.density).roundToInt()

        /**
         * Head width and side panel width both use HeadLandscapeFragment's shared calculations.
         */
        override fun headWidth(mainActivity: MainActivity, width: Int, start: Int, end: Int): Int
                = HeadLandscapeFragment.headWidth(width, start, end)

        /**
         * Containers at least 600dp high get a tenth of their height as top inset. At density 2.0 the
         * threshold is 1200px, so a 1400px container is inset by 140px, while a 1000px container
         * gets 0.
         */
        override fun topInset(mainActivity: MainActivity, height: Int, top: Int, bottom: Int): Int {
            // tall containers are inset by a tenth of their height
            return if (height >= (600 * DensityValues.density).roundToInt())
                (height * 0.1f).roundToInt() else 0
        }

        override fun sidePanelWidth(width: Int, left: Int, right: Int): Int
                = HeadLandscapeFragment.sidePanelWidth(width, left, right)

        override fun canNavigate(mainActivity: MainActivity): Boolean = false
        override fun bodyFragmentClass(): Class<out BaseFragment> = IngameFriendRequestsFragment::class.java

        override fun describeContents(): Int  = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            /* nothing to write here, dude */
        }

        // A way to create a new instance from the Parcel
        companion object {

            @JvmField
            val CREATOR = BackStackEntryCreator()
        }

        class BackStackEntryCreator: Parcelable.Creator<BackStackEntry> {

            /**
             * Reads nothing from the parcel, matching the empty writeToParcel.
             */
            override fun createFromParcel(parcel: Parcel) = BackStackEntry()

            override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
        }


    }
}
