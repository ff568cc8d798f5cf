/*
 * A card for promotion notifications with reject and accept buttons, and both buttons animate the
 * card out through fadeOut. Reject reports a dismissal through onDismiss. Accept acknowledges an
 * open and opens the promotion link. A dismissal from the dialog's dismiss actions also goes
 * through onDismiss. Each dismissal or open is sent both as an acknowledgement carrying the
 * promotion token and as an analytics event.
 */
package com.sellerex.id.ui.ingame.donation

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.analytics.SoundPlayer
import com.sellerex.id.background.addDropShadow
import com.sellerex.id.model.IdNotification
import com.sellerex.id.ui.binding.setTextKeyBoldReplacements
import com.sellerex.id.ui.binding.setSrcKey
import com.sellerex.id.util.applyPressEffects
import com.sellerex.id.ui.openUrl
import com.sellerex.id.util.ArabicFontHelper
import com.sellerex.id.view.WidthAdjustingMultilineButton

class PromotionNotificationView(
  internal val dialog: NotificationDialog,
  internal val promotion: IdNotification.VisibleNotification.Promotion
) : NotificationDialog.NotificationItem(promotion) {

  override fun createView(inflater: LayoutInflater, parent: ViewGroup): View =
      inflater.inflate(R.layout.dialog_notification_promotion, parent, false)

  /**
   * Tapping the card itself does nothing; only the buttons act.
   */
  override fun onTap() {
  }

  override fun bindView(view: View) {
    view.findViewById<ConstraintLayout>(R.id.dialogContainer).addDropShadow()

    // Without a target key, the game icon keeps whatever the layout defines.
    val targetIcon = promotion.targetKey
    if (targetIcon != null) {
      view.findViewById<ImageView>(R.id.gameIconView).setSrcKey(targetIcon)
    }
    view.findViewById<ImageView>(R.id.logoImageView).setSrcKey(promotion.iconKey)
    ArabicFontHelper.applyFont(view.findViewById<TextView>(R.id.messageTextView), R.font.supercell_text_android_md)
    view.findViewById<TextView>(R.id.messageTextView).setTextKeyBoldReplacements(promotion.messageKey)

    // textDirection is set only on API 17 and up; older versions keep the default.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
      view.findViewById<TextView>(R.id.messageTextView).textDirection = if (SupercellId.sharedServices.config.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR

    // Promotions show no timestamp, so the field is cleared.
    view.findViewById<TextView>(R.id.timestampTextView).text = ""

    ArabicFontHelper.applyFont(view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton), R.font.supercell_text_android_bd)
    view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).setTextKeyBoldReplacements(promotion.dismissKey)
    view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).applyPressEffects(0, SoundPlayer.SoundEffect.BUTTON_01.ordinal)
    view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).setOnClickListener {
      // Reject dismisses the card, reported like a swipe.
      onDismiss()
      // fadeOut's listener removes the item without calling onDismiss, so the dismissal is
      // reported only once.
      dialog.fadeOut(this)
    }

    ArabicFontHelper.applyFont(view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton), R.font.supercell_text_android_bd)
    view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).setTextKeyBoldReplacements(promotion.openKey)
    view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).applyPressEffects(0, SoundPlayer.SoundEffect.BUTTON_01.ordinal)
    view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).setOnClickListener {
      // Accept opens the promotion's link.
      SupercellId.sharedServices.eventApi.acknowledgeNotification("open", promotion.token)
      SupercellId.sharedServices.analytics.trackEvent("Promotion Notification", "click", "Open")
      // The card fades out while the link opens; onDismiss is not called, so no dismissal is
      // reported.
      dialog.fadeOut(this)
      dialog.activity.openUrl(promotion.link)
    }
  }

  override fun onDismiss() {
    // Called by the reject button and by the dialog's dismiss actions; each call sends one
    // acknowledgement and one event.
    SupercellId.sharedServices.eventApi.acknowledgeNotification("dismiss", promotion.token)
    SupercellId.sharedServices.analytics.trackEvent("Promotion Notification", "dismiss")
  }

  override fun onShown() {
    // Called when the card's index becomes 0, at the front of the stack.
    SupercellId.sharedServices.analytics.trackEvent("Promotion Notification", "show")
  }

}
