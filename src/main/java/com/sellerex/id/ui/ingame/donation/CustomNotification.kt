/*
 * Inflates and binds a custom notification card shown inside a NotificationDialog. The message,
 * icon and logo come from keys in the Custom notification data. onShown and onTap log analytics
 * events. A tap also fades the card out of the dialog before the notification's link opens in the
 * dialog's activity.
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
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.background.addDropShadow
import com.sellerex.id.model.IdNotification
import com.sellerex.id.ui.binding.setSrcKey
import com.sellerex.id.ui.binding.setTextKeyWithReplacements
import com.sellerex.id.ui.openUrl
import com.sellerex.id.util.ArabicFontHelper
import com.sellerex.id.util.CustomTypefaceSpan
import com.sellerex.id.util.appendSpans

/**
 * A card whose message, logo and image keys come with the notification; a tap opens its link.
 */
class CustomNotification(
    val dialog: NotificationDialog,
    val custom: IdNotification.VisibleNotification.Custom) : NotificationDialog.NotificationItem(custom) {

    /**
     * Passing false only takes layout parameters from parent; the view is not attached to it here.
     */
    override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(R.layout.dialog_notification_custom, parent, false)
    }

    override fun bindView(view: View): Unit = with(view) {
        findViewById<ConstraintLayout>(R.id.dialogContainer).addDropShadow()
        // Without an image key the game's icon is shown.
        findViewById<ImageView>(R.id.gameIconView).setSrcKey(custom.imageKey ?: "AppIcon_${SupercellId.sharedServices.config.game}.png")
        findViewById<ImageView>(R.id.logoImageView).setSrcKey(custom.logoImageKey)

        // Without a name, the placeholder becomes an empty styled span, so the message appears
        // with nothing in place of the player.
        findViewById<TextView>(R.id.messageTextView).apply {
            ArabicFontHelper.applyFont(this, R.font.supercell_text_android_md)
            // The name, when given, fills the "player" placeholder in bold black.
            setTextKeyWithReplacements(custom.messageKey, "player" to SpannableStringBuilder().appendSpans(custom.name ?: "",
                CustomTypefaceSpan(ResourcesCompat.getFont(view.context, R.font.supercell_text_android_bd)!!) to Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                ForegroundColorSpan(ContextCompat.getColor(view.context, R.color.black)) to Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            ))
            // textDirection exists only on API 17 and above. There it follows the configured
            // right-to-left flag, and older devices keep the default direction.
            if (Build.VERSION.SDK_INT >= 17) this.textDirection =
                if (SupercellId.sharedServices.config.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
        }
    }

    override fun onTap() {
        SupercellId.sharedServices.analytics.trackEvent("Custom Notification", "click", "Open")
        // The card fades out first; then the link opens in the activity that hosts the dialog.
        dialog.fadeOut(this)
        dialog.activity.openUrl(custom.link)
    }

    override fun onShown() {
        SupercellId.sharedServices.analytics.trackEvent("Custom Notification", "show")
    }
}
