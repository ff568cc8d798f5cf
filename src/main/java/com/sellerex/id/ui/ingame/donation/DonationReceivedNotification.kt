/*
 * Displays one received-donation notification with accept, reject and OK buttons. bindView fills
 * the layout from createView with icons, a localized message naming the donor and button labels,
 * and wires the buttons to AcceptClickListener, RejectClickListener and a fade-out. showResult
 * switches that same view into a result state, swaps the choice buttons for OK and schedules a
 * dismiss after three seconds. It runs from the accept handlers, or on bind when the donation
 * already carries an acceptResult.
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
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.model.TransferState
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
import java.util.Locale

class DonationReceivedNotification(
    val dialog: NotificationDialog,
    val donationReceived: IdNotification.VisibleNotification.DonationReceived) : NotificationDialog.NotificationItem(donationReceived) {
    /**
     * Donor name taken from a DonationReceived transfer state, falling back to the formatted
     * fromScid when the name is null; any other state gives an empty string.
     */
    private val playerName: String = donationReceived.shopItem.status.let {
        if (it is TransferState.DonationReceived) {
            it.name ?: NameFormatter.format(it.fromScid)
        } else {
            null
        }
    } ?: ""
    /**
     * Comes from the first listed application and picks the game icon and the text keys; Kotlin's
     * first() throws when there is no element.
     */
    private val gameCode = donationReceived.shopItem.applications.first()

    /**
     * Set to true by AcceptClickListener when accept is tapped.
     */
    var accepting = false

    override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(R.layout.dialog_notification_donation_received, parent, false)
    }

    override fun bindView(view: View): Unit = with(view) {
        findViewById<ConstraintLayout>(R.id.dialogContainer).apply {
            addDropShadow()
        }

        findViewById<ImageView>(R.id.gameIconView).apply {
            setSrcKey("AppIcon_$gameCode.png")
        }

        findViewById<ImageView>(R.id.logoImageView).apply {
            setSrcKey("AccountIconBig.png")
        }

        // The key joins the game code and the item type, lowercased with Locale.ENGLISH so it does
        // not vary with the device locale. For example, game code "abc" and type value "Gems" give
        // a key ending in "_abc_gems". The player placeholder gets the donor name in bold black,
        // and StyledTextFormatter is the fallback formatter.
        findViewById<TextView>(R.id.messageTextView).apply {
            ArabicFontHelper.applyFont(this, R.font.supercell_text_android_md)
            // The player name is shown in bold black
            setTextKeyWithReplacements(
                "ingame_donation_received_notification_message_${gameCode}_${donationReceived.shopItem.type.value.lowercase(Locale.ENGLISH)}",
                *arrayOf("player" to SpannableStringBuilder().appendSpans(
                    playerName,
                    CustomTypefaceSpan(ResourcesCompat.getFont(view.context, R.font.supercell_text_android_bd)!!) to Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                    ForegroundColorSpan(ContextCompat.getColor(view.context, R.color.black)) to Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )),
                fallback = StyledTextFormatter(view)
            )

            // View.setTextDirection exists from API 17 on; the direction follows the configured
            // isRTL flag, not the device layout.
            if (Build.VERSION.SDK_INT >= 17) this.textDirection =
                if (SupercellId.sharedServices.config.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
        }

        findViewById<TextView>(R.id.timestampTextView).apply {
            ArabicFontHelper.applyFont(this, R.font.supercell_text_android_md)
            setTextKeyTimeAgo(donationReceived.issuedAt)
        }

        // The reject and accept listeners get the whole notification view so they can disable and
        // re-enable both buttons together.
        findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).apply {
            ArabicFontHelper.applyFont(this, R.font.supercell_text_android_bd)
            setTextKeyBoldReplacements(
                "ingame_donation_received_notification_reject_btn"
            )
            applyPressEffects(0, SoundPlayer.SoundEffect.BUTTON_01.ordinal)
            setOnClickListener(RejectClickListener(this@DonationReceivedNotification, view))
        }

        findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).apply {
            ArabicFontHelper.applyFont(this, R.font.supercell_text_android_bd)
            setTextKeyBoldReplacements(
                "ingame_donation_received_notification_accept_btn"
            )
            applyPressEffects(0, SoundPlayer.SoundEffect.BUTTON_01.ordinal)
            setOnClickListener(AcceptClickListener(this@DonationReceivedNotification, view))
        }

        // OK is the button showResult makes visible; tapping it just fades this notification out.
        findViewById<WidthAdjustingMultilineButton>(R.id.okButton).apply {
            ArabicFontHelper.applyFont(this, R.font.supercell_text_android_bd)
            setTextKeyBoldReplacements(
                "ingame_donation_received_notification_ok_btn"
            )
            applyPressEffects(0, SoundPlayer.SoundEffect.BUTTON_01.ordinal)
            setOnClickListener {
                dialog.fadeOut(this@DonationReceivedNotification)
            }
        }

        // If the donation already holds an accept result, the freshly bound view goes straight to
        // the result state, including its timed dismiss.
        donationReceived.acceptResult?.run {
            showResult(view, this)
        }
    }

    /**
     * Fades the notification out before presenting, logging the tap as a Messages click.
     */
    override fun onTap() {
        SupercellId.sharedServices.analytics.trackEvent("Donation Received Notification", "click", "Messages")
        dialog.fadeOut(this)
        // Show Messages when the notification is tapped
        SupercellId.present(dialog.activity, PresentationInfo.Messages())
    }

    /**
     * Logs the show and acknowledges it to the event API with the notification's token.
     */
    override fun onShown() {
        SupercellId.sharedServices.analytics.trackEvent("Donation Received Notification", "show")
        SupercellId.sharedServices.eventApi.acknowledgeNotification("show", donationReceived.token)
    }

    /**
     * Left carries the accepted item and replaces the message with an accepted text keyed by that
     * item's first application and lowercased type, styled bold black as a whole. Right turns the
     * exception into a normalized text key and an OK button label.
     */
    internal fun showResult(view: View, result: Either<IdShopItem, Exception>): Unit = with(view) {
        if (result is Either.Left) {
            findViewById<TextView>(R.id.messageTextView).apply {
                setTextKeyWithReplacements(
                    "ingame_donation_received_notification_message_accepted_${result.value.applications.first()}_${result.value.type.value.lowercase(Locale.ENGLISH)}",
                ) { text ->
                    SpannableStringBuilder().appendSpans(
                        text,
                        CustomTypefaceSpan(ResourcesCompat.getFont(view.context, R.font.supercell_text_android_bd)!!) to Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                        ForegroundColorSpan(ContextCompat.getColor(view.context, R.color.black)) to Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        } else if (result is Either.Right) {
            val error = NormalizedError.from(result.value)
            findViewById<TextView>(R.id.messageTextView).apply {
                setTextKeyBoldReplacements(error.textKey)
            }

            findViewById<WidthAdjustingMultilineButton>(R.id.okButton).apply {
                setTextKeyBoldReplacements(error.buttonKey)
            }
        }

        // INVISIBLE, unlike GONE, keeps the hidden buttons' space in the layout.
        findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).visibility = View.INVISIBLE
        findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).visibility = View.INVISIBLE
        findViewById<WidthAdjustingMultilineButton>(R.id.okButton).visibility = View.VISIBLE

        // Auto-dismisses after 3000 ms. The weak reference lets the notification be collected if
        // it is gone before then, and each call posts another runnable.
        view.postDelayed(ItemDismissRunnable(WeakReference(this@DonationReceivedNotification)), 3000)
    }
}
