/*
 * Shows a friend-request notification inside the notification dialog. createView inflates the
 * layout, and bindView styles the icons, the fonts and the connect button, then starts building
 * the message. The onShown, onTap and onDismiss hooks report analytics and acknowledge the
 * notification by its token. The message text is built asynchronously by setHeadingText: the
 * avatar stack loads first, then the localized heading, and the text is set only after both. The
 * flag hasMore picks the "new" wording over the "pending" wording, and count picks the singular or
 * plural heading and the message template.
 */
package com.sellerex.id.ui.ingame.donation

import android.graphics.Rect
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.analytics.SoundPlayer
import com.sellerex.id.background.addDropShadow
import com.sellerex.id.model.IdNotification
import com.sellerex.id.ui.binding.replaceExpressions
import com.sellerex.id.ui.binding.setSrcKey
import com.sellerex.id.ui.binding.setTextKeyWithCallback
import com.sellerex.id.ui.binding.setTextKeyWithReplacements
import com.sellerex.id.util.ArabicFontHelper
import com.sellerex.id.util.CenteredImageSpan
import com.sellerex.id.util.DensityValues
import com.sellerex.id.util.ImageLoader
import com.sellerex.id.util.applyPressEffects
import com.sellerex.id.util.appendSpans
import kotlinx.android.synthetic.main.dialog_notification_friend_requests_pending.view.*
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

class FriendRequestsPendingNotification internal constructor(
        private val dialog: NotificationDialog,
        private val friendRequests: IdNotification.VisibleNotification.FriendRequestsPending
) : NotificationDialog.NotificationItem(friendRequests) {

    /**
     * This string is the analytics event name for the show, click and dismiss events, so both
     * variants are tracked separately. For example, hasMore true gives "New Friend Requests
     * Notification".
     */
    private val notificationName = if (friendRequests.hasMore) "New Friend Requests Notification" else "Pending Friend Requests Notification"

    override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(R.layout.dialog_notification_friend_requests_pending, parent, false)
    }

    override fun bindView(view: View) {
        view.findViewById<ConstraintLayout>(R.id.dialogContainer).addDropShadow()

        // The icon key comes from the configured game, not from the notification itself.
        view.gameIconView.setSrcKey("AppIcon_${SupercellId.sharedServices.config.game}.png")
        view.logoImageView.setSrcKey("AccountIconBig.png")

        ArabicFontHelper.applyFont(view.messageTextView, R.font.supercell_text_android_md)

        view.messageTextView.run {
            setHeadingText(this)

            // textDirection exists only from API 17, so older devices keep the view's default
            // direction.
            if (SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textDirection = if (SupercellId.sharedServices.config.isRTL) {
                    View.TEXT_DIRECTION_RTL
                } else {
                    View.TEXT_DIRECTION_LTR
                }
            }
        }

        view.connectButton.run {
            ArabicFontHelper.applyFont(view.connectButton, R.font.supercell_text_android_bd)
            setTextKeyWithCallback("ingame_friend_requests_notification_connect_btn")
            this.applyPressEffects(0, SoundPlayer.SoundEffect.BUTTON_01.ordinal)
        }

        // Click handling is delegated to ConnectClickListener, which receives both this item and
        // the bound view.
        view.connectButton.setOnClickListener(ConnectClickListener(this, view))
    }

    override fun onTap() {
        // The tap acknowledges with action "connect" and the same token that onDismiss uses with
        // "dismiss". The item fades out before the connect page is presented on the dialog's
        // activity.
        SupercellId.sharedServices.eventApi.acknowledgeNotification("connect", friendRequests.token)
        SupercellId.sharedServices.analytics.trackEvent(notificationName, "click", "Notification")
        dialog.fadeOut(this)

        // Present the connect page
        SupercellId.present(dialog.activity, "connect", null)
    }

    override fun onShown() {
        SupercellId.sharedServices.analytics.trackEvent(notificationName, "show")
    }

    override fun onDismiss() {
        SupercellId.sharedServices.eventApi.acknowledgeNotification("dismiss", friendRequests.token)
        SupercellId.sharedServices.analytics.trackEvent(notificationName, "dismiss")
    }

    /**
     * Picks the heading key, the message template and the replacements, then fills the TextView
     * once the avatars and the localized heading have arrived.
     */
    private fun setHeadingText(view: TextView) {
        // Only hasMore and count > 1 decide the key. For example, hasMore with count 3 gives the
        // "new…multiple" heading, while a count of 1 or less gets the singular key.
        val newOrPending = if (friendRequests.hasMore) {
            // "New" Friend requests
            if (friendRequests.count > 1) {
                "ingame_friend_requests_notification_new_heading_multiple"
            } else {
                "ingame_friend_requests_notification_new_heading"
            }
        } else {
            // Pending Friend requests
            if (friendRequests.count > 1) {
                "ingame_friend_requests_notification_pending_heading_multiple"
            } else {
                "ingame_friend_requests_notification_pending_heading"
            }
        }

        // The heading's only expression is the count. For example, count 4 turns the "count"
        // expression into "4".
        val headingReplacements = mapOf(
                "count" to friendRequests.count.toString()
        )

        // Counts 1 to 3 use templates that name that many senders. Any other count, including 0,
        // falls through to the "multiple" template.
        val template = when (friendRequests.count) {
            1 -> "ingame_friend_requests_notification_message_one"
            2 -> "ingame_friend_requests_notification_message_two"
            3 -> "ingame_friend_requests_notification_message_three"
            else -> "ingame_friend_requests_notification_message_multiple"
        }

        // Each sender becomes key name1, name2 and so on in black, and a null name becomes empty
        // text. Every entry in from gets a key, not just the first three.
        val replacements = mutableMapOf<String, CharSequence>().apply {
            putAll(friendRequests.from.mapIndexed { i, request ->
                ("name${i + 1}") to SpannableStringBuilder().appendSpans(
                        request.name ?: "",
                        ForegroundColorSpan(ContextCompat.getColor(view.context, R.color.black)) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            })
            // This key counts the senders beyond the three named ones. For example, count 5 gives
            // "2".
            put("rest_count", (friendRequests.count - 3).toString())
        }

        // Only the first three senders contribute avatars to the stack, and a missing avatar image
        // is passed as an empty string.
        val images = friendRequests.from.take(3).map { it.avatarImage ?: "" }

        // A weak reference lets the view be collected while loading runs. If it is gone by the
        // time the heading arrives, nothing is set.
        val viewReference = WeakReference(view)
        // The heading is requested only inside the avatar callback, so the text is set exactly
        // once, after both loads.
        ImageLoader.loadAvatarStack(images, view.resources) { avatars ->
            SupercellId.sharedServices.localization.loadLocalizedString(newOrPending) { headingLocalization: String ->
                val textView = viewReference.get()
                if (textView != null) {
                    // Expressions with no entry in headingReplacements append nothing to the
                    // heading.
                    val heading = headingLocalization.replaceExpressions { key, stringBuilder ->
                        headingReplacements[key]?.let { stringBuilder.append(it) }
                    }
                    // The localized heading is added to the same replacements map under "heading",
                    // so the message template can place it.
                    replacements["heading"] = SpannableStringBuilder()
                            .appendSpans(heading, ForegroundColorSpan(ContextCompat.getColor(textView.context, R.color.black)) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                    // With no avatar image, the "avatars" key is never added.
                    if (avatars != null) {
                        // Scale the avatars to a fixed height, keeping the aspect ratio
                        val height = (18 * DensityValues.density).roundToInt()
                        // Integer math keeps the aspect ratio. For example, density 2 gives a
                        // height of 36, and a 120×40 stack gets width 120*36/40 = 108.
                        val width = avatars.intrinsicWidth * height / avatars.intrinsicHeight
                        avatars.setBounds(Rect(0, 0, width, height))
                        // The scaled avatar stack is drawn over a single space through
                        // CenteredImageSpan.
                        replacements["avatars"] = SpannableStringBuilder()
                                .appendSpans(
                                        " ",
                                        CenteredImageSpan(avatars) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                    }

                    // The map is flattened into pairs so it can be passed as the vararg
                    // replacements.
                    textView.setTextKeyWithReplacements(template, *replacements.toList().toTypedArray())
                }
            }
        }
    }

}
