/*
 * Builds a notification card that prompts the player to add in-game friends. Two flags are
 * computed once at construction: whether a profile can be shown, and whether the remote switch is
 * on and Facebook friends remain to be added. Those flags select the layout, the heading and
 * message keys, the fonts and the button text. createView inflates the layout, bindView fills it
 * in and attaches AddIngameFriendsClickListener to the button, and onShown records an analytics
 * event.
 */
package com.sellerex.id.ui.ingame.donation

import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.background.addDropShadow
import com.sellerex.id.model.IdNotification
import com.sellerex.id.analytics.SoundPlayer.SoundEffect
import com.sellerex.id.ui.binding.setSrcKey
import com.sellerex.id.ui.binding.setTextKeyWithCallback
import com.sellerex.id.ui.binding.setTextKeyWithReplacements
import com.sellerex.id.util.ArabicFontHelper
import com.sellerex.id.util.RemoteConfigKey
import com.sellerex.id.util.applyPressEffects
import com.sellerex.id.view.WidthAdjustingMultilineButton

class AddIngameFriendsNotification(
        internal val dialog: NotificationDialog,
        internal val ingameFriendsModel: IdNotification.VisibleNotification.AddIngameFriends
): NotificationDialog.NotificationItem(ingameFriendsModel) {

    /**
     * This must stay declared above hasFacebookFriends. hasFacebookFriendsToAdd reads it during
     * initialization and would see false if the two were swapped.
     */
    internal val loggedIn = SupercellId.sharedServices.canShowProfile()
    /**
     * The && short-circuits, so the friend lists are scanned only when the remote switch is on;
     * neither flag changes after construction.
     */
    private val hasFacebookFriends = SupercellId.remoteConfiguration.getBoolean(RemoteConfigKey.SHOW_NOTIFICATION_FACEBOOK_WILL_BE_REMOVED) && hasFacebookFriendsToAdd()

    override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
        // The logged-in layout is used when either flag is set. For example, a player who cannot
        // show a profile but still has Facebook friends to add gets this layout.
        val notificationId = when {
            loggedIn || hasFacebookFriends -> R.layout.dialog_notification_add_ingame_friends_logged_in
            else -> R.layout.dialog_notification_add_ingame_friends
        }
        return inflater.inflate(notificationId, parent, false)
    }

    override fun bindView(view: View) {
        view.findViewById<ConstraintLayout>(R.id.dialogContainer)
                .also { it.addDropShadow() }

        view.findViewById<ImageView>(R.id.gameIconView)
                .setSrcKey("id_logo_big.png")

        view.findViewById<ImageView>(R.id.logoImageView)
                .setSrcKey("add_friends_deco.png")

        val game = SupercellId.sharedServices.config.game
        // Each of the four flag combinations picks its own heading and message key pair, and the
        // _fb keys are used only when hasFacebookFriends is true.
        val (titleKey, messageKey) = when {
            loggedIn && hasFacebookFriends -> "ingame_add_ingame_friends_notification_add_heading_fb" to "ingame_add_ingame_friends_notification_add_message_fb"
            loggedIn && !hasFacebookFriends -> "ingame_add_ingame_friends_notification_add_heading" to "ingame_add_ingame_friends_notification_add_message"
            !loggedIn && hasFacebookFriends -> "ingame_add_ingame_friends_notification_connect_heading_fb" to "ingame_add_ingame_friends_notification_connect_message_fb"
            else -> "ingame_add_ingame_friends_notification_connect_heading" to "ingame_add_ingame_friends_notification_connect_message"
        }
        view.findViewById<TextView>(R.id.titleTextView).apply {
            setTextKeyWithCallback(titleKey)
            // textDirection is only available from API 17, so older devices keep the default
            // direction.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textDirection = if (SupercellId.sharedServices.config.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
            }
        }
        view.findViewById<TextView>(R.id.messageTextView).apply {
            setTextKeyWithCallback(messageKey)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textDirection = if (SupercellId.sharedServices.config.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
            }
        }
        // The safe call skips this block when the inflated layout has no warning view. The key
        // ends with the game name, and the view is hidden unless hasFacebookFriends is true.
        view.findViewById<TextView>(R.id.warningTextView)?.run {
            setTextKeyWithCallback("ingame_add_ingame_friends_notification_warning_fb_$game")
            visibility = if (hasFacebookFriends) View.VISIBLE else View.GONE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textDirection = if (SupercellId.sharedServices.config.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
            }
            ArabicFontHelper.applyFont(this, R.font.supercell_text_android_md)
        }
        view.findViewById<WidthAdjustingMultilineButton>(R.id.button).apply {
            ArabicFontHelper.applyFont(this, R.font.supercell_text_android_bd)
        }
        when {
            loggedIn -> {
                view.findViewById<TextView>(R.id.titleTextView).apply {
                    ArabicFontHelper.applyFont(this, R.font.supercell_text_android_bd)
                }
                view.findViewById<TextView>(R.id.messageTextView).apply {
                    ArabicFontHelper.applyFont(this, R.font.supercell_text_android_bd)
                }
                view.findViewById<WidthAdjustingMultilineButton>(R.id.button).apply {
                    setTextKeyWithCallback("ingame_add_ingame_friends_notification_add_btn")
                }
            }
            else -> {
                view.findViewById<TextView>(R.id.titleTextView).apply {
                    ArabicFontHelper.applyFont(this, R.font.supercell_text_android_bd)
                }
                view.findViewById<TextView>(R.id.messageTextView).apply {
                    ArabicFontHelper.applyFont(this, R.font.supercell_text_android_md)
                }
                view.findViewById<WidthAdjustingMultilineButton>(R.id.button).apply {
                    setTextKeyWithCallback("ingame_add_ingame_friends_notification_connect_btn")
                }
            }
        }
        view.findViewById<WidthAdjustingMultilineButton>(R.id.button).apply {
            this.applyPressEffects(Color.TRANSPARENT, SoundEffect.BUTTON_01.ordinal)
            // The listener receives this notification and its root view.
            setOnClickListener(AddIngameFriendsClickListener(this@AddIngameFriendsNotification, view))
        }
    }

    override fun onShown() {
        SupercellId.sharedServices.analytics.trackEvent("Add In-game Friends Notification", "show")
    }

    /**
     * When logged in and friend data is present, a Facebook friend counts only under two
     * conditions. No in-game request to their player ID may have been sent from this app. If they
     * have a Supercell ID, it must be neither a current friend nor a sent invite. For example, a
     * Facebook friend whose ID is in friendScids is skipped. In every other case, any Facebook
     * friend counts.
     */
    private fun hasFacebookFriendsToAdd(): Boolean {
        // This is null when no friends value is loaded or it has no left value, which sends
        // control to the else branch.
        val idFriends = SupercellId.sharedServices.friends.value?.left
        val ingameFriends = SupercellId.ingameFriends

        return if (loggedIn && idFriends != null) {
            val friendScids = idFriends.friends.map { it.scid }
            val sentFriendRequestsScids = idFriends.sentInvites.map { it.scid }
            val app = SupercellId.sharedServices.config.app
            val sentIngameFriendRequestPlayerIds = idFriends.sentInGameFriendRequests.filter { it.app == app }.map { it.playerId }
            ingameFriends.any {
                it.isFacebookFriend &&
                        !sentIngameFriendRequestPlayerIds.any { playerId -> playerId == it.playerId }
                        && (it.supercellId == null || (!friendScids.any { scid -> scid == it.supercellId } && !sentFriendRequestsScids.any { scid -> scid == it.supercellId }))
            }
        } else {
            ingameFriends.any { it.isFacebookFriend }
        }
    }
}
