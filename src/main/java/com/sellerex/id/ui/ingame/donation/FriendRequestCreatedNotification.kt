/*
 * Runs one friend request card in the NotificationDialog through two states: a choice view with
 * decline and accept, and a result view with only OK. Decline fades the card out and cancels the
 * request at once. Accept goes to AcceptRequestClickListener, and the outcome later reaches
 * showResult, either directly or from bindView when the notification was rebuilt with an
 * acceptResult. Every message on the card fills the player placeholder with the same bold, black
 * rendering of the sender's name.
 */
package com.sellerex.id.ui.ingame.donation

import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.analytics.SoundPlayer
import com.sellerex.id.background.addDropShadow
import com.sellerex.id.model.IdNotification
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.ui.binding.setSrcKey
import com.sellerex.id.ui.binding.setTextKeyBoldReplacements
import com.sellerex.id.ui.binding.setTextKeyTimeAgo
import com.sellerex.id.ui.binding.setTextKeyWithReplacements
import com.sellerex.id.util.ArabicFontHelper
import com.sellerex.id.util.CustomTypefaceSpan
import com.sellerex.id.util.Either
import com.sellerex.id.util.NameFormatter
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.appendSpans
import com.sellerex.id.util.applyPressEffects
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference

/**
 * Card for a friend request received while the game runs (also called FriendRequestNotification):
 * accept or decline first, then a result view with a single OK button. Accepting follows the
 * donation card's flow: a result that takes over 1 s comes back as a new card.
 */
class FriendRequestCreatedNotification(
    val dialog: NotificationDialog,
    val friendRequest: IdNotification.VisibleNotification.FriendRequestCreated) : NotificationDialog.NotificationItem(friendRequest) {

    /**
     * The sender's name, else their formatted id.
     */
    private val playerName: String = friendRequest.name ?: NameFormatter.format(friendRequest.scid)

    /**
     * Set when accept is clicked and never reset here.
     */
    var accepting = false

    /**
     * Passing false only takes layout parameters from parent; bindView fills the view afterwards.
     */
    override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(R.layout.dialog_notification_friend_request_created, parent, false)
    }

    override fun bindView(view: View): Unit = with(view) {
        findViewById<ConstraintLayout>(R.id.dialogContainer).addDropShadow()
        // The icon key comes from the configured game as AppIcon_<game>.png, the same pattern
        // CustomNotification falls back to.
        findViewById<ImageView>(R.id.gameIconView).setSrcKey("AppIcon_${SupercellId.sharedServices.config.game}.png")
        findViewById<ImageView>(R.id.logoImageView).setSrcKey("AccountIconBig.png")

        findViewById<TextView>(R.id.messageTextView).apply {
            ArabicFontHelper.applyFont(this, R.font.supercell_text_android_md)
            // The player placeholder gets the sender's name, or else their formatted scid, in bold
            // black.
            setTextKeyWithReplacements("ingame_friend_request_received_notification_message", "player" to boldName(view))
            // The direction is set only on API 17 and above, following the configured
            // right-to-left flag.
            if (Build.VERSION.SDK_INT >= 17) this.textDirection =
                if (SupercellId.sharedServices.config.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
        }

        findViewById<TextView>(R.id.timestampTextView).apply {
            ArabicFontHelper.applyFont(this, R.font.supercell_text_android_md)
            // Shows how long ago the request was issued, measured from its issuedAt.
            setTextKeyTimeAgo(friendRequest.issuedAt)
        }

        findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).apply {
            ArabicFontHelper.applyFont(this, R.font.supercell_text_android_bd)
            setTextKeyBoldReplacements("ingame_friend_request_received_notification_reject_btn")
            applyPressEffects(0, SoundPlayer.SoundEffect.BUTTON_01.ordinal)
            // Decline shows no result view: the card fades out first, and then the request is
            // cancelled.
            setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("Friend Request Received Notification", "click", "Decline")
                dialog.fadeOut(this@FriendRequestCreatedNotification)
                SupercellId.sharedServices.friends.cancelRequest(friendRequest.scid)
            }
        }

        findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).apply {
            ArabicFontHelper.applyFont(this, R.font.supercell_text_android_bd)
            setTextKeyBoldReplacements("ingame_friend_request_received_notification_accept_btn")
            applyPressEffects(0, SoundPlayer.SoundEffect.BUTTON_01.ordinal)
            // AcceptRequestClickListener receives this card and its view.
            setOnClickListener(AcceptRequestClickListener(this@FriendRequestCreatedNotification, view))
        }

        findViewById<WidthAdjustingMultilineButton>(R.id.okButton).apply {
            ArabicFontHelper.applyFont(this, R.font.supercell_text_android_bd)
            setTextKeyBoldReplacements("ingame_friend_request_received_notification_ok_btn")
            applyPressEffects(0, SoundPlayer.SoundEffect.BUTTON_01.ordinal)
            // OkayClickListener receives this card.
            setOnClickListener(OkayClickListener(this@FriendRequestCreatedNotification))
        }

        // A notification rebuilt with an accept result shows the outcome at once.
        friendRequest.acceptResult?.run {
            // This path also posts its own 3000 ms dismissal, because showResult schedules one on
            // every call.
            showResult(view, this)
        }
    }

    /**
     * A tap on the card logs the Messages click, fades the card and opens the full Messages
     * window.
     */
    override fun onTap() {
        SupercellId.sharedServices.analytics.trackEvent("Friend Request Received Notification", "click", "Messages")
        dialog.fadeOut(this)
        // Received friend requests are listed in Messages
        SupercellId.present(dialog.activity, PresentationInfo.Messages())
    }

    override fun onShown() {
        SupercellId.sharedServices.analytics.trackEvent("Friend Request Received Notification", "show")
    }

    /**
     * Left is the new friend's profile and Right is the failure. Either way the choice buttons give
     * way to OK and the card dismisses itself after 3000 ms.
     */
    internal fun showResult(view: View, result: Either<IdPublicProfile, Exception>): Unit = with(view) {
        // On success only the message changes; the OK button keeps the label that bindView gave
        // it.
        if (result is Either.Left) {
            findViewById<TextView>(R.id.messageTextView)
                .setTextKeyWithReplacements("ingame_friend_request_received_notification_message_accepted", "player" to boldName(view))
        } else if (result is Either.Right) {
            // The failure is normalized into a text key and a button key, so both the message and
            // the OK label describe the error.
            val error = NormalizedError.from(result.value)
            findViewById<TextView>(R.id.messageTextView).setTextKeyBoldReplacements(error.textKey)
            findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setTextKeyBoldReplacements(error.buttonKey)
        }

        // INVISIBLE, not GONE, so the card keeps its size.
        findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).visibility = View.INVISIBLE
        findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).visibility = View.INVISIBLE
        findViewById<WidthAdjustingMultilineButton>(R.id.okButton).visibility = View.VISIBLE

        // The runnable holds the card through a WeakReference, so the pending dismissal does not
        // keep it alive. The delay runs on the view's handler.
        view.postDelayed(DismissRunnable(WeakReference(this@FriendRequestCreatedNotification)), 3000)
    }

    /**
     * This is built afresh on each call, because the font and color come from the given view's
     * context. getFont is asserted non-null, so a missing font throws here.
     */
    private fun boldName(view: View) = SpannableStringBuilder().appendSpans(playerName,
        CustomTypefaceSpan(ResourcesCompat.getFont(view.context, R.font.supercell_text_android_bd)!!) to Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        ForegroundColorSpan(ContextCompat.getColor(view.context, R.color.black)) to Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
}
