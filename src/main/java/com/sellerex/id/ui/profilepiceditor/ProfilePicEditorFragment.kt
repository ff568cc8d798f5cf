/*
 * Edits the player's avatar: a portrait and a background picked from two horizontal lists,
 * previewed together in one AvatarView. The profile store's listener, registered with the view,
 * brings in the profile's avatar through applyProfileAvatar, which records it as the saved pair
 * and builds both pickers. Picker taps reach the fragment through callbacks built with it, which
 * change avatarName and background. isDirty compares that shown pair with the saved pair and
 * decides whether going back asks first. saveProfile sends both values together as one avatar
 * image.
 */
package com.sellerex.id.ui.profilepiceditor

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Parcel
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.DecisionDialogFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.util.AvatarBackground
import com.sellerex.id.util.AvatarElements
import com.sellerex.id.util.BitmapUtils
import com.sellerex.id.util.ImageLoader
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.donation.ProfileState
import com.sellerex.id.util.failUiWith
import com.sellerex.id.view.AvatarView

/**
 * The avatar editor opened from the own profile's avatar: a portrait picker and a background
 * picker over the edited avatar. Save stores a changed avatar in the profile, cancel leaves it,
 * and going back with changes asks whether to save them.
 */
internal class ProfilePicEditorFragment : BaseFragment() {
    /**
     * The portrait now shown and selected; empty until applyProfileAvatar first runs.
     */
    var avatarName: String = ""
    var background: AvatarBackground = AvatarElements.defaultBackground
    /**
     * Stays null until the profile has been applied once, and while it is null isDirty is false
     * whatever the fields hold.
     */
    private var savedAvatarName: String? = null
    private var savedBackground: AvatarBackground? = null
    // Held here because the profile store keeps its listeners weakly.
    private val profileListener: (ProfileState?) -> Unit = ProfileLoadCallback(this)

    override val backButton: View?
        get() = view?.findViewById(R.id.profilePicEditorBackButton)

    /**
     * True once the shown avatar or background differs from the profile's.
     */
    val isDirty: Boolean
        get() = savedAvatarName != null && (avatarName != savedAvatarName || background != savedBackground)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_profile_pic_editor, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.profilePicEditorCancelButton).setOnClickListener(CancelClickListener(this))
        view.findViewById<View>(R.id.profilePicEditorSaveButton).setOnClickListener(SaveClickListener(this))
        // Paired with the removal in onDestroyView, so the listener lives only as long as the view
        // it fills.
        SupercellId.sharedServices.profile.addListener(profileListener)
    }

    override fun onDestroyView() {
        SupercellId.sharedServices.profile.removeListener(profileListener)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        SupercellId.sharedServices.analytics.trackScreen("Profile Picture Editor")
    }

    /**
     * Shows the profile's avatar and selects it in both pickers. Unsaved changes are kept.
     */
    fun applyProfileAvatar(name: String) {
        // The first call always passes, because savedAvatarName is still null. After the user
        // picks another portrait, a later profile update returns here and leaves the pick and the
        // saved pair alone.
        if (isDirty) return
        val elements = AvatarElements.createWithName(name)
        // An unknown name makes createWithName yield null and falls back to the first known
        // portrait. With no portraits at all the name is empty.
        avatarName = elements?.name ?: ImageLoader.names.firstOrNull().orEmpty()
        background = elements?.background ?: AvatarElements.defaultBackground
        // The saved pair is set to the values just shown, so isDirty is false right after this
        // call.
        savedAvatarName = avatarName
        savedBackground = background

        // Without a view only the fields are set. Since isDirty is then false, the next call runs
        // again and builds the pickers.
        val view = view ?: return
        // Each call makes new pickers, which replace the lists' layout managers and adapters. Each
        // picker finds its selected row by looking up the value in its list.
        AvatarPicker(view.findViewById(R.id.avatarList), ImageLoader.names, avatarName, AvatarNameSelectedCallback(this))
        BackgroundPicker(view.findViewById(R.id.backgroundList), ImageLoader.gradients, background, BackgroundSelectedCallback(this))
        // NONE for both parts, so the profile's own avatar appears without a transition.
        applyAvatar(avatarName, background, AvatarView.Animation.NONE, AvatarView.Animation.NONE)
    }

    fun applyAvatar(name: String, background: AvatarBackground, avatarAnimation: AvatarView.Animation, backgroundAnimation: AvatarView.Animation) {
        view?.findViewById<AvatarView>(R.id.avatarView)?.setAvatar(name, background, avatarAnimation, backgroundAnimation)
    }

    /**
     * Only the field changes. The preview is redrawn through applyAvatar, and isDirty reads this
     * field against savedAvatarName.
     */
    fun updateAvatarName(name: String) {
        avatarName = name
    }

    fun updateBackground(background: AvatarBackground) {
        this.background = background
    }

    /**
     * Stores the avatar in the profile; the profile store then tells the game through setProfile.
     */
    fun saveProfile() {
        // Only avatarImage is sent, built from both the portrait name and the background. The
        // saved pair is not changed here.
        val request = SupercellId.sharedServices.profile.updateProfile(avatarImage = AvatarElements.avatarImage(avatarName, background))
        // ActivityErrorCallback is attached only while the fragment has an activity.
        mainActivity()?.let { request.failUiWith(it, ActivityErrorCallback) }
    }

    override fun onBackClicked(view: View) {
        // onDecision is set inside also, before showDialogFragment receives the dialog, so the
        // callback is in place before the dialog can be answered.
        if (isDirty) {
            mainActivity()?.showDialogFragment(DecisionDialogFragment.newInstance(
                    "profile_pic_editor_save_changes_heading",
                    "profile_pic_editor_save_changes_description",
                    "profile_pic_editor_save_changes_btn_save",
                    "profile_pic_editor_save_changes_btn_discard")
                    .also { it.onDecision = SaveChangesDialogCallback(it, this) })
        } else {
            // With nothing unsaved, back behaves as on any other screen.
            super.onBackClicked(view)
        }
    }

    /**
     * The portrait list; a tap selects the portrait and reports it to onAvatarSelected.
     */
    class AvatarPicker(
            list: RecyclerView,
            private val names: List<String>,
            selectedName: String,
            val onAvatarSelected: (String, AvatarView.Animation) -> Unit
    ) {
        /**
         * -1 when selectedName is not in names, so no row is marked selected.
         */
        var selectedPosition = names.indexOf(selectedName)
        private val adapter = AvatarAdapter()

        init {
            list.layoutManager = LinearLayoutManager(list.context, LinearLayoutManager.HORIZONTAL, false)
            list.adapter = adapter
        }

        /**
         * Rebinds just that row, so its isSelected is worked out again from selectedPosition.
         * Moving the selection needs both the old and the new row rebound.
         */
        fun updateSelection(position: Int) = adapter.notifyItemChanged(position)

        inner class AvatarAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int = names.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                    object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
                            .inflate(R.layout.fragment_profile_pic_editor_avatar_item, parent, false)) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val image = holder.itemView.findViewById<ImageView>(R.id.avatarItemImage)
                val name = names[position]
                val color = ContextCompat.getColor(image.context, R.color.avatar_item_background)
                // The portrait is cut by name from the portraits.png atlas, with the same color
                // passed for both color arguments. The drawable is set when the asset has loaded.
                SupercellId.sharedServices.localization.loadAsset("portraits.png") { atlas, _ ->
                    image.setImageDrawable(BitmapUtils.getAvatarDrawable(atlas, name, color, color, image.resources))
                }
                // Selection is worked out at bind time from selectedPosition, not kept in the
                // view.
                holder.itemView.isSelected = position == selectedPosition
                // The listener captures the position of this bind.
                holder.itemView.setOnClickListener(AvatarClickListener(this, name, this@AvatarPicker, position))
            }
        }
    }

    /**
     * The background list; a tap selects the background and reports it to onBackgroundSelected.
     */
    class BackgroundPicker(
            list: RecyclerView,
            private val backgrounds: List<AvatarBackground>,
            selectedBackground: AvatarBackground,
            val onBackgroundSelected: (AvatarBackground, AvatarView.Animation) -> Unit
    ) {
        /**
         * -1 when the background is not in the list, so no row is marked selected.
         */
        var selectedPosition = backgrounds.indexOf(selectedBackground)
        private val adapter = BackgroundAdapter()

        init {
            list.layoutManager = LinearLayoutManager(list.context, LinearLayoutManager.HORIZONTAL, false)
            list.adapter = adapter
        }

        fun updateSelection(position: Int) = adapter.notifyItemChanged(position)

        inner class BackgroundAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int = backgrounds.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                    object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
                            .inflate(R.layout.fragment_profile_pic_editor_background_item, parent, false)) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val background = backgrounds[position]
                // An oval filled top to bottom from the background's start color to its end color.
                holder.itemView.findViewById<View>(R.id.backgroundItemView).background = GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(background.startColor, background.endColor)).apply {
                    shape = GradientDrawable.OVAL
                }
                holder.itemView.isSelected = position == selectedPosition
                holder.itemView.setOnClickListener(BackgroundClickListener(this, background, this@BackgroundPicker, position))
            }
        }
    }

    class HeadFragment : BaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
                inflater.inflate(R.layout.fragment_profile_pic_editor_head, container, false)
    }

    /**
     * The entry has no fields, so the parcel constructor reads nothing and writeToParcel writes
     * nothing. The two stay matched.
     */
    class BackStackEntry() : BackStack.Entry(), KParcelable {
        constructor(parcel: Parcel) : this()

        override fun hasBackAction(): Boolean = true

        override fun headWidth(mainActivity: MainActivity, width: Int, start: Int, end: Int): Int =
                clampOffset(width, start, end)

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> = HeadFragment::class.java

        override fun bodyFragmentClass(): Class<out BaseFragment> = ProfilePicEditorFragment::class.java

        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        companion object {
            /**
             * JvmField exposes CREATOR as a static field, where Android's Parcelable machinery
             * looks for it.
             */
            @JvmField
            val CREATOR = BackStackEntryCreator()
        }
    }
}
