/*
 * Shows an invite-to-play notification inside the notification dialog. bindView sets the icons,
 * the message, a relative timestamp, a mute button and a play button, and onShown tracks the show
 * event. The message is rendered twice through InviteMessageFormatter. It appears first as soon as
 * the localized game name arrives, and again with the game icon once that asset loads. Both
 * renders go through a weak reference to the TextView.
 */
package com.sellerex.id.ui.ingame.donation

import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.analytics.SoundPlayer
import com.sellerex.id.background.addDropShadow
import com.sellerex.id.model.IdNotification
import com.sellerex.id.ui.binding.setSrcKey
import com.sellerex.id.ui.binding.setTextKeyWithCallback
import com.sellerex.id.ui.binding.setTextKeyWithReplacements
import com.sellerex.id.ui.binding.setTextKeyTimeAgo
import com.sellerex.id.ui.ingame.muteinvites.MuteInvitesDialog
import com.sellerex.id.ui.openUrl
import com.sellerex.id.util.ArabicFontHelper
import com.sellerex.id.util.NameFormatter
import com.sellerex.id.util.applyPressEffects
import kotlinx.android.synthetic.main.dialog_notification_invite_to_play.view.*
import java.lang.ref.WeakReference

internal class InviteToPlayNotification(
        private val dialog: NotificationDialog,
        private val inviteToPlay: IdNotification.VisibleNotification.InviteToPlay
) : NotificationDialog.NotificationItem(inviteToPlay) {

    override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(R.layout.dialog_notification_invite_to_play, parent, false)
    }

    override fun bindView(view: View) {
        view.findViewById<ConstraintLayout>(R.id.dialogContainer).addDropShadow()

        // The icon key comes from the invite's own game, so invites for other games show that
        // game's icon.
        view.gameIconView.setSrcKey("AppIcon_${inviteToPlay.game}.png")
        view.logoImageView.setSrcKey("AccountIconBig.png")

        ArabicFontHelper.applyFont(view.messageTextView, R.font.supercell_text_android_md)

        view.messageTextView.run {
            // If the invite carries no name, the formatted scid is shown instead.
            val playerName = inviteToPlay.name ?: NameFormatter.format(inviteToPlay.scid)

            val game = inviteToPlay.game
            val textView = WeakReference(this)
            // The icon load starts only inside the game-name callback. This means the icon render
            // always follows the text-only render.
            SupercellId.sharedServices.localization.loadLocalizedString("game_name_$game") { localizedGame ->
                textView.get()?.let {
                    InviteMessageFormatter.setInviteMessage(it, playerName, localizedGame, null)
                }
                SupercellId.sharedServices.localization.loadAsset("AppIcon_$game.png") { icon, _ ->
                    textView.get()?.let {
                        // A drawable that is not a BitmapDrawable becomes null here, so the
                        // message keeps no icon.
                        InviteMessageFormatter.setInviteMessage(it, playerName, localizedGame, icon as? BitmapDrawable)
                    }
                }
            }

            if (SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textDirection = if (SupercellId.sharedServices.config.isRTL) {
                    View.TEXT_DIRECTION_RTL
                } else {
                    View.TEXT_DIRECTION_LTR
                }
            }
        }

        view.timestampTextView.run {
            ArabicFontHelper.applyFont(this, R.font.supercell_text_android_md)
            // The timestamp text is computed relative to the invite's issuedAt value.
            setTextKeyTimeAgo(inviteToPlay.issuedAt)
        }

        view.snoozeButton.run {
            setSrcKey("icon_mute.png")
            this.applyPressEffects(0, SoundPlayer.SoundEffect.BUTTON_01.ordinal)
        }

        // Muting tracks a click, fades this item out, then opens the mute dialog on the dialog's
        // activity.
        view.snoozeButton.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Invite To Play Notification", "click", "Mute Invites")
            dialog.fadeOut(this)
            MuteInvitesDialog(dialog.activity).show()
        }

        view.button.run {
            ArabicFontHelper.applyFont(view.button, R.font.supercell_text_android_bd)
            setTextKeyWithCallback("ingame_invite_to_play_notification_play_btn")
            this.applyPressEffects(0, SoundPlayer.SoundEffect.BUTTON_01.ordinal)
        }

        // When the invite has no link, the click does nothing: it tracks no event and does not
        // fade out.
        view.button.setOnClickListener {
            inviteToPlay.link?.let {
                SupercellId.sharedServices.analytics.trackEvent("Invite To Play Notification", "click", "Play")
                dialog.fadeOut(this)
                dialog.activity.openUrl(it)
            }
        }

    }

    /**
     * The show event is tracked under the same event name as the mute and play clicks.
     */
    override fun onShown() {
        SupercellId.sharedServices.analytics.trackEvent("Invite To Play Notification", "show")
    }

}
