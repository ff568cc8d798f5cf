package com.sellerex.id.util

import android.view.View
import android.widget.TextView
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.binding.setTextKeyWithCallback

/**
 * Binds a heading to its localized text and puts the icons of the image keys, in order, at its
 * start and end.
 */
fun View.setTextKeys(textKey: String, vararg imageKeys: String) {
    val textView = this as? TextView ?: return
    textView.setTextKeyWithCallback(textKey)
    imageKeys.take(2).forEachIndexed { index, imageKey ->
        SupercellId.sharedServices.localization.loadAsset(imageKey) { drawable, _ ->
            val drawables = textView.compoundDrawablesRelative
            drawables[if (index == 0) 0 else 2] = drawable
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3])
        }
    }
}
