/*
 * Loader callback that sets an invite message with a small game icon on the callback's view, and
 * does nothing once that view is gone.
 */
package com.sellerex.id.ui.ingame.donation

import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.sellerex.id.ui.binding.AssetLocation
import com.sellerex.id.util.DensityValues
import kotlin.math.roundToInt

internal class IconDrawableSetter(
    private val callback: GameNameCallback,
    private val localizedGame: String) : (Drawable, AssetLocation) -> Unit {

  override fun invoke(d: Drawable, ignored: AssetLocation) {
    val view = callback.viewRef.get() ?: return

    // Only a BitmapDrawable is copied; any other drawable gives null, and the message is then set
    // with no icon.
    val copy = (d as? BitmapDrawable)?.let { BitmapDrawable(view.context?.resources, it.bitmap) }

    val px = (15 * DensityValues.density).roundToInt()
    copy?.setBounds(Rect(0, 0, px, px))

    callback.viewRef.get()?.let {
      InviteMessageFormatter.setInviteMessage(it, callback.fallbackName, localizedGame, copy)
    }
  }
}
