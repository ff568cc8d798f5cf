/*
 * Builds the localized, styled text of donation messages and lays out dividers in message lists.
 * loadDonationPass sets the text at once without an icon, then loads the pass image of the
 * donation's first application asynchronously and redraws the text with that image inlined. The
 * text key and the image name both use the first application, so an item with no applications
 * throws. The row helpers report list positions and place one shared divider between rows of the
 * same class.
 */
package com.sellerex.id.ui.messages

import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.ui.binding.replaceExpressions
import com.sellerex.id.ui.binding.setTextKeyWithCallback
import com.sellerex.id.util.CenteredImageSpan
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row
import java.lang.ref.WeakReference
import java.util.Locale

object DonationTextBinder {
	/**
	 * One shared instance, inserted at every divider position that insertSeparators produces.
	 */
	private val divider = DividerRow()

	@JvmStatic
	fun <Donation : IdShopItem> loadDonationPass(view: TextView, donation: Donation) {
		setLocalizedDonationText(view, donation, null)

		// Held weakly so a pending asset load does not keep the view alive, and the callback does
		// nothing once the view has been collected.
		val viewReference = WeakReference(view)
		SupercellId.sharedServices.localization.loadAsset("pass_${donation.applications.first()}" + ".png") { drawable, _ ->
			viewReference.get()?.apply {
				setDonationText(this, donation,
						(drawable as? BitmapDrawable)?.let { bmDrawable ->
							BitmapDrawable(context?.resources, bmDrawable.bitmap)
						}?.apply {
							// The icon is sized to a square of the game icon dimension, and it
							// gets zero-sized bounds when there is no context.
							val frameSize = context?.resources?.getDimensionPixelSize(R.dimen.ingame_friend_list_game_icon_size) ?: 0
							setBounds(Rect(0, 0, frameSize, frameSize))
						})
			}
		}
	}
	@JvmStatic
	fun <Donation : IdShopItem> setDonationText(view: TextView, donation: Donation, gameIcon: BitmapDrawable?) {
		setLocalizedDonationText(view, donation, gameIcon)
	}

	private fun <Donation : IdShopItem> setLocalizedDonationText(view: TextView, donation: Donation, gameIcon: BitmapDrawable?) {
		// For example, first application "abc" and type "Gem" give the key
		// account_messages_donation_abc_gem. Each expression is replaced by the optional icon plus
		// a non-breaking space, followed by the expression in gold, upper-cased in the configured
		// locale, with its spaces made non-breaking.
		view.setTextKeyWithCallback("account_messages_donation_${donation.applications.first()}" + '_' + donation.type.value.toLowerCase(Locale.ENGLISH)) { view, text ->
			text.replaceExpressions { replaceExpr, builder ->
				builder.append(
					SpannableStringBuilder()
							.append(if (gameIcon != null)
								SpannableStringBuilder().append(" ", CenteredImageSpan(gameIcon), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE).append('\u00A0') else "")
							.append(replaceExpr.toUpperCase(SupercellId.sharedServices.config.locale).replace(" ", "\u00A0"),
						view.context.let { context -> ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_gold)) }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE))
			}
		}
	}

	@JvmStatic
	fun isNotLastIndex(list: List<Row>, index: Int): Boolean {
		// For an empty list, size - 1 is -1, so every index counts as not last.
		return index != list.size - 1
	}

	@JvmStatic
	fun isNotFirstIndex(list: List<Row>, index: Int): Boolean {
		return index != 0
	}

	/** Puts a divider between neighbouring rows of the same class. */
	@JvmStatic
	fun insertSeparators(rows: List<Row>) = rows.withIndex().flatMap {
		// Compares exact runtime classes: rows of classes A, A, B, B become A, divider, A, B,
		// divider, B.
		if (it.index > 0 && rows[it.index - 1].javaClass == it.value.javaClass)
			listOf(divider, it.value)
		else
			listOf(it.value)
	}
}
