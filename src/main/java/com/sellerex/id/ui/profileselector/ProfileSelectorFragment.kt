/*
 * Lists the saved accounts so the user can sign in with one or forget it. The mode comes from the
 * back stack entry's isSocialContent flag. In social mode, profiles are loaded from local storage
 * and then from the server. Otherwise plain account rows are built at once from
 * SupercellId.accounts. Every later change goes through listUpdater: a diff of the current items
 * against the new rows is submitted, and its result callback stores the rows, shows the list in
 * place of the progress bar and dispatches the changes to ProfileListAdapter, whose click handlers
 * call back into the fragment's dialogs.
 */
package com.sellerex.id.ui.profileselector

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.IdAccount
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdAccountProfile
import com.sellerex.id.ui.AccountConfirmDialog
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.ConfirmDialog
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.authentication.AuthenticationMethodFragment
import com.sellerex.id.ui.authentication.SignIn
import com.sellerex.id.ui.getBackStackEntry
import com.sellerex.id.ui.binding.clearPendingTextKey
import com.sellerex.id.ui.binding.setSrcKey
import com.sellerex.id.ui.binding.setTextKeyWithCallback
import com.sellerex.id.ui.binding.setTextKeyWithReplacements
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.util.AsyncDiffer
import com.sellerex.id.util.BitmapUtils
import com.sellerex.id.util.CountryCodes
import com.sellerex.id.util.ImageLoader
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.NameFormatter
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.RowDiffCallback
import com.sellerex.id.util.RowDiffUtilResult
import com.sellerex.id.util.async
import com.sellerex.id.util.donation.LoadAccountProfiles
import com.sellerex.id.util.setTextKeys
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class ProfileSelectorFragment : BaseFragment() {

    /**
     * Null until a first list exists; in social mode it stays null until a load delivers, which
     * keeps the progress bar up. It is the old list that each submitted diff compares against.
     */
    private var items: List<Row>? = null
    /**
     * The first callback receives a finished diff and the second shows any failure as an error
     * dialog. Because every access goes through view?, a result that arrives after the view is
     * gone only updates items.
     */
    private val listUpdater = AsyncDiffer<RowDiffUtilResult>(
            { result ->
                items = result.newRows
                // The loaded list takes the progress bar's place.
                view?.findViewById<RecyclerView>(R.id.profileList)?.visibility = View.VISIBLE
                view?.findViewById<View>(R.id.progressBar)?.visibility = View.INVISIBLE
                (view?.findViewById<RecyclerView>(R.id.profileList)?.adapter as? ProfileListAdapter)?.let {
                    // The adapter's rows must be replaced before dispatchUpdatesTo, so that the
                    // insert, remove and change notifications index into the new list.
                    it.rows = result.newRows.orEmpty()
                    result.result.dispatchUpdatesTo(it)
                }
            },
            { error -> mainActivity()?.showErrorDialog(error) })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_profile_selector, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.saved_logins).setTextKeys("switch_heading", "tab_icon_id.png", "tab_icon_gear.png")
        val listAdapter = ProfileListAdapter(this)

        // social content lists the profiles of the saved accounts, otherwise plain account rows are shown
        val profileSelectorEntry = getBackStackEntry<BackStackEntry>()
        // A missing entry compares as not true, so it falls back to plain account rows.
        if ((profileSelectorEntry?.isSocialContent == true)) {
            val ctx = context
            // Without a context nothing is loaded, so items stays null and the progress bar
            // remains visible.
            if (ctx != null) {

                // first load local profiles; once the server's have arrived, they are not replaced
                // by local ones that come later
                var hasServerProfiles = false
                async(LoadAccountProfiles(ctx, SupercellId.accounts)).subscribeUiWith(this, { fragment, profiles ->
                    if (!hasServerProfiles) fragment.updateItems(fragment.toRows(profiles))
                })

                // Server profiles are requested only when a MainActivity is attached and
                // maintenance mode is off; otherwise the locally loaded list is all that is shown.
                if (mainActivity() != null && !MainActivity.isMaintenanceMode) {
                    SupercellId.sharedServices.socialApi.getAccountProfiles().subscribeUiWith(this, { fragment, profiles ->
                        // the server's profiles replace the locally stored ones
                        hasServerProfiles = true
                        fragment.updateItems(fragment.toRows(profiles))
                    })
                }

            }
        } else {
            // Built synchronously, so the list is visible right away: two stored accounts give a
            // header, two AccountRows and one footer, four rows in total.
            items = SupercellId.accounts.map(::AccountRow).let {
                listOf<Row>(ListHeaderItem) + it + if (isPlayingWithoutSupercellId) PlayingWithoutIdFooterItem else FooterItem
            }
        }

        if (items == null) {
            view.findViewById<RecyclerView>(R.id.profileList).visibility = View.INVISIBLE
            view.findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
        } else {
            view.findViewById<RecyclerView>(R.id.profileList).visibility = View.VISIBLE
            view.findViewById<View>(R.id.progressBar).visibility = View.INVISIBLE
        }

        view.findViewById<RecyclerView>(R.id.profileList).setHasFixedSize(true)
        // The first rows are set directly on the new adapter; only later changes go through
        // listUpdater.
        listAdapter.rows = items.orEmpty()
        view.findViewById<RecyclerView>(R.id.profileList).layoutManager = LinearLayoutManagerWrapper(context)
        view.findViewById<RecyclerView>(R.id.profileList).adapter = listAdapter
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen tracks it again.
        SupercellId.sharedServices.analytics.trackScreen("Saved Credentials")
    }

    /**
     * Called by the delete buttons of both row kinds. When no MainActivity is attached, no dialog
     * is shown.
     */
    fun showForgetDialog(account: IdAccount) {
        mainActivity()?.let {
            val dialog = ConfirmDialog.ConfirmDialogBuilder("switch_forget_confirm_heading", "switch_forget_confirm_btn_confirm", "switch_forget_confirm_btn_cancel")
                    .setDescription("switch_forget_confirm_description")
                    .build()
            // On confirm, the account leaves the account storage and its row this list.
            dialog.onConfirm = {
                SupercellId.forgetAccount(account)
                removeAccount(account)
            }
            it.showDialogFragment(dialog)
        }
    }

    /**
     * Called when a row is tapped; confirming signs in with the stored account through
     * SignIn.complete.
     */
    fun showAccountConfirmDialog(account: IdAccount) {
        mainActivity()?.let {
            val dialog = AccountConfirmDialog.newInstance("account_confirm_heading",
                "account_confirm_description","account_confirm_btn_confirm",
                "account_confirm_btn_cancel")
            // Signs in with the stored account as the shared-account selector does: the game loads
            // it and the window shows its profile.
            dialog.onConfirm = {
                SignIn.complete(mainActivity(), account)
            }
            it.showDialogFragment(dialog)
        }
    }

    /**
     * items is read when the update is submitted, so the diff runs from the list as it stood at
     * that moment to newItems.
     */
    private fun updateItems(newItems: List<Row>) {
        val oldItems = items
        listUpdater.submit(async { RowDiffUtilResult(oldItems, newItems, DiffUtil.calculateDiff(RowDiffCallback.create(oldItems, newItems))) })
    }

    /**
     * A header, one row per stored account's profile, then the footer picked by
     * isPlayingWithoutSupercellId.
     */
    private fun toRows(profiles: List<IdAccountProfile>): List<Row> =
            listOf<Row>(ListHeaderItem) + profiles.map(::ProfileRow) + if (isPlayingWithoutSupercellId) PlayingWithoutIdFooterItem else FooterItem

    /**
     * Only AccountRow and ProfileRow entries whose account matches by IdAccountMatcher are
     * dropped; header, footer and all other rows stay.
     */
    private fun removeAccount(account: IdAccount) {
        // The list is captured before filtering, for the same reason as in updateItems.
        val oldItems = items
        listUpdater.submit(async {
            // A row is removed only if it is an AccountRow or ProfileRow whose account matches.
            // Forgetting one of two accounts turns header, A, B, footer into header, B, footer.
            val newItems = oldItems.orEmpty().filter { (it !is AccountRow || !IdAccountMatcher.matches(account, it.account)) && (it !is ProfileRow || !IdAccountMatcher.matches(account, it.profile.account)) }
            RowDiffUtilResult(oldItems, newItems, DiffUtil.calculateDiff(RowDiffCallback.create(oldItems, newItems)))
        })
    }

    /**
     * True only when the config holds a game account token and the current account either is null
     * or cannot show a profile. This chooses which of the two footers ends the list.
     */
    private val isPlayingWithoutSupercellId get() =
        SupercellId.sharedServices.config.hasGameAccountToken && SupercellId.sharedServices.account?.canShowProfile != true

    /**
     * Only inflates the head layout shown above the list.
     */
    class ProfileSelectorHeadFragment : BaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.fragment_profile_selector_head, container, false)
        }
    }

    /**
     * The no-argument constructor reads the social flag from config. The flag is then fixed for
     * this entry and is stored in a parcel as a single byte.
     */
    data class BackStackEntry private constructor(val isSocialContent: Boolean) : BackStack.Entry(), KParcelable {
        constructor() : this(SupercellId.sharedServices.config.getSocialFeatureEnabled())

        /**
         * Any non-zero byte is read as true, matching the 1 or 0 written by writeToParcel.
         */
        private constructor(parcel: Parcel) : this(parcel.readByte() != 0.toByte())

        /**
         * Only the social variant is single-top.
         */
        override val singleTop: Boolean get() = isSocialContent
        override val animated = true

        override fun canNavigate(mainActivity: MainActivity): Boolean = true

        override fun hasBackAction(): Boolean = false

        override fun headWidth(mainActivity: MainActivity, width: Int, start: Int, end: Int): Int = clampOffset(width, start, end)

        /**
         * Integer division: a height of 5 gives 5 * 1 / 3 = 1.
         */
        override fun headHeight(mainActivity: MainActivity, height: Int, top: Int, bottom: Int): Int = height * 1 / 3
        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> = ProfileSelectorHeadFragment::class.java

        override fun bodyFragmentClass(): Class<out BaseFragment> = ProfileSelectorFragment::class.java

        /**
         * Gives the two modes different body fragment names, the base name plus "-social" or
         * "-v1".
         */
        override fun bodyFragmentName() = super.bodyFragmentName() + "-" + if (isSocialContent) "social" else "v1"

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeByte((if (isSocialContent) 1 else 0).toByte())
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                // Restores the flag through the private Parcel constructor.
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry(source)
                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Each singleton row matches only itself and always reports equal content, so a diff moves it
     * but never rebinds it.
     */
    private object PlayingWithoutIdFooterItem : Row {
        override val viewType: Int = R.layout.fragment_profile_selector_list_playing_without_supercell_id_footer
        override fun isSameItem(other: Row): Boolean = other === this
        override fun isSameContent(other: Row) = true

    }

    private object FooterItem : Row {
        override val viewType: Int = R.layout.fragment_profile_selector_list_footer
        override fun isSameItem(other: Row): Boolean = other === this
        override fun isSameContent(other: Row) = true
    }

    private object ListHeaderItem : Row {
        override val viewType: Int = R.layout.fragment_profile_selector_list_header
        override fun isSameItem(other: Row): Boolean = other === this
        override fun isSameContent(other: Row) = true
    }

    /**
     * The same item means the same account by IdAccountMatcher. Content is compared only on the
     * four shown fields, so changes to other profile fields do not trigger a rebind.
     */
    data class ProfileRow(val profile: IdAccountProfile) : Row {
        override val viewType: Int = R.layout.fragment_profile_selector_profile_row_view

        val name: String? get() = profile.name
        val avatarImage: String? get() = profile.avatarImage
        /**
         * Null when the profile has no connected system; the row then falls back to the account's
         * player id.
         */
        val nickname: String? get() = profile.connectedSystem?.username
        val levels: List<String>? get() = profile.connectedSystem?.progress

        override fun isSameItem(other: Row) = other is ProfileRow && IdAccountMatcher.matches(other.profile.account, profile.account)
        @Suppress("ComplexCondition")
        override fun isSameContent(other: Row) = other is ProfileRow && name == other.name && avatarImage == other.avatarImage && nickname == other.nickname && levels == other.levels
    }

    data class AccountRow(val account: IdAccount) : Row {
        override val viewType: Int = R.layout.fragment_profile_selector_v1_account_row_view
        /**
         * Any two matching AccountRows count as unchanged, so a changed email or phone is not
         * rebound by a diff.
         */
        override fun isSameItem(other: Row) = other is AccountRow && IdAccountMatcher.matches(other.account, account)
        override fun isSameContent(other: Row) = other is AccountRow
    }

    class ProfileListAdapter(val fragment: ProfileSelectorFragment) : RowAdapter() {
        /**
         * Picks the binding by row kind; the header row needs none.
         */
        override fun onBindRow(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            // The footer singletons are found by equality, while account and profile rows are
            // found by type checks.
            if (item == PlayingWithoutIdFooterItem) {
                holder.containerView.findViewById<TextView>(R.id.authentication).setTextKeyWithCallback("switch_another_account_btn") { view, value ->
                    // the text is followed by an arrow icon
                    val spannable = SpannableStringBuilder()
                            .append(value)
                            .append("  ")
                    view.context?.let { ctx ->
                        val arrow = BitmapUtils.createRegisterArrow(ctx)
                        // The span covers only the last character, so the second of the two
                        // appended spaces is drawn as the arrow. Without a context the text keeps
                        // its plain trailing spaces.
                        spannable.setSpan(ImageSpan(ctx, arrow, DynamicDrawableSpan.ALIGN_BOTTOM), spannable.length - 1, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    spannable
                }
                holder.containerView.findViewById<TextView>(R.id.authentication).setOnClickListener {
                    fragment.mainActivity()?.pushEntry(AuthenticationMethodFragment.BackStackEntry())
                }
            } else if (item == FooterItem) {
                holder.containerView.findViewById<WidthAdjustingMultilineButton>(R.id.loginWithAnotherIdButton).setOnClickListener {
                    fragment.mainActivity()?.pushEntry(AuthenticationMethodFragment.BackStackEntry())
                }
            } else if (item is AccountRow) {
                val account = item.account
                // The email is preferred, then a formatted phone number; with neither, the field
                // is left empty.
                holder.containerView.findViewById<TextView>(R.id.accountEmailViewV1).text = account.email ?: account.phone?.let { CountryCodes.format(it) }
                holder.containerView.findViewById<TextView>(R.id.accountPlayerIdViewV1).let {
                    val playerId = account.playerId
                    val visible = !playerId.isNullOrEmpty()
                    // A null or empty player id leaves the text null and removes the view from
                    // layout with GONE.
                    it.text = playerId.takeIf { visible }
                    it.visibility = if (visible) View.VISIBLE else View.GONE
                }

                holder.containerView.findViewById<FrameLayout>(R.id.profileAccountViewV1).setOnClickListener {
                    fragment.showAccountConfirmDialog(account)
                }
                holder.containerView.findViewById<ImageView>(R.id.deleteAccountButtonV1).setOnClickListener {
                    fragment.showForgetDialog(account)
                }
            } else if (item is ProfileRow) {
                val game = SupercellId.sharedServices.config.game
                val account = item.profile.account
                // The avatar is loaded only when the view still has a context.
                holder.containerView.context?.resources?.let { resources ->
                    ImageLoader.loadAvatar(item.profile.avatarImage, holder.containerView.findViewById(R.id.avatarImageView), resources)
                }
                // A profile without a name shows the formatted supercellId instead, coloured
                // gray40 on the next line rather than black.
                holder.containerView.findViewById<TextView>(R.id.profileName).text = item.profile.name ?: NameFormatter.format(item.profile.account.supercellId)
                holder.containerView.findViewById<TextView>(R.id.profileName).setTextColor(ContextCompat.getColor(holder.containerView.context, if (item.profile.name != null) R.color.black else R.color.gray40))
                (item.nickname ?: account.playerId?.takeIf(String::isNotEmpty)).let { nickname ->
                    holder.containerView.findViewById<LinearLayout>(R.id.systemNicknameContainer).visibility = if (nickname.isNullOrBlank()) View.GONE else View.VISIBLE
                    holder.containerView.findViewById<ImageView>(R.id.gameIconView).setSrcKey("AppIcon_$game.png")
                    holder.containerView.findViewById<TextView>(R.id.systemNicknameLabel).text = nickname
                    holder.containerView.findViewById<TextView>(R.id.systemLevelLabel).let {
                        val levels = item.levels
                        if (nickname != null && !nickname.isBlank() && levels != null) {
                            // Positions are numbered from one: levels ["12", "3400"] give the
                            // replacements "1" to "12" and "2" to "3400".
                            val levelMap = levels.mapIndexed { index, s -> (index + 1).toString() to s }.toMap()
                            it.setTextKeyWithReplacements("player_level_info_$game", *levelMap.toList().toTypedArray())
                            it.visibility = View.VISIBLE
                        } else {
                            // A recycled view may still hold level text from an earlier row, so
                            // both the pending key and the text are cleared before hiding it.
                            it.clearPendingTextKey()
                            it.text = null
                            it.visibility = View.GONE
                        }
                    }
                }
                // Tapping the profile and tapping delete both act on the stored account, not on
                // the profile object.
                holder.containerView.findViewById<LinearLayout>(R.id.profileAccountView).setOnClickListener {
                    fragment.showAccountConfirmDialog(account)
                }
                holder.containerView.findViewById<ImageView>(R.id.deleteAccountButton).setOnClickListener { fragment.showForgetDialog(account) }
            }
        }
    }
}
