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
import com.sellerex.id.analytics.Analytics
import com.sellerex.id.background.addDropShadow
import com.sellerex.id.model.IdNotification
import com.sellerex.id.ui.binding.setBoundTextHtml
import com.sellerex.id.ui.binding.setIconImageKey
import com.sellerex.id.util.ViewUtils
import com.sellerex.id.util.applyFont
import com.sellerex.id.view.WidthAdjustingMultilineButton

/**
 * A promotion card with reject and accept buttons; its dismissal is reported with the promotion
 * token.
 */
class PromotionNotificationView(
  internal val dialog: NotificationDialog,
  internal val promotion: IdNotification.VisibleNotification.Promotion
) : NotificationDialog.NotificationItem(promotion) {

  override fun createView(inflater: LayoutInflater, parent: ViewGroup): View =
      inflater.inflate(R.layout.dialog_notification_promotion, parent, false)

  /**
   * Taps on the card itself do nothing; only the buttons act.
   */
  override fun onTap() {
  }

  override fun bindView(view: View) {
    view.findViewById<ConstraintLayout>(R.id.dialogContainer).addDropShadow()

    val targetIcon = promotion.targetApplication
    // With no target application, the game icon keeps its layout default.
    if (targetIcon != null) {
      view.findViewById<ImageView>(R.id.gameIconView).setIconImageKey(targetIcon)
    }
    view.findViewById<ImageView>(R.id.logoImageView).setIconImageKey(promotion.iconKey)
    view.findViewById<TextView>(R.id.messageTextView).applyFont(R.font.supercell_text_android_md)
    view.findViewById<TextView>(R.id.messageTextView).setBoundTextHtml(promotion.messageKey)

    // The text direction follows the SDK localization, not the device. Setting it needs API 17.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
      view.findViewById<TextView>(R.id.messageTextView).textDirection = if (SupercellId.sharedServices.localization.isRTL()) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR

    // Promotions show no timestamp.
    view.findViewById<TextView>(R.id.timestampTextView).text = ""

    view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).applyFont(R.font.supercell_text_android_bd)
    view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).setBoundTextHtml(promotion.dismissKey)
    ViewUtils.bindButton(view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton), 0, Analytics.Button.BUTTON_01.ordinal)
    view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).setOnClickListener(RejectClickListener(this, view))

    view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).applyFont(R.font.supercell_text_android_bd)
    view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).setBoundTextHtml(promotion.openKey)
    ViewUtils.bindButton(view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton), 0, Analytics.Button.BUTTON_01.ordinal)
    view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).setOnClickListener(AcceptClickListener(this, view))
  }

  /**
   * Sends the dismissal with the promotion token, and tracks it.
   */
  override fun onDismiss() {
    SupercellId.sharedServices.eventCollection.send("dismiss", promotion.token)
    SupercellId.sharedServices.tracker.trackEvent("Promotion Notification", "dismiss")
  }

  /**
   * Runs when the card reaches the front. That happens at most once, since an item's index only
   * decreases.
   */
  override fun onShown() {
    SupercellId.sharedServices.tracker.trackEvent("Promotion Notification", "show")
  }

}
