/*
 * Text transform that upper-cases a localized string in the configured locale and ignores the
 * target view.
 */
package com.sellerex.id.ui.game

import android.widget.TextView
import com.sellerex.id.SupercellId

object UpperCaseTransform: (TextView, String) -> String {
    override fun invoke(textView: TextView, str: String): String {
        return str.toUpperCase(SupercellId.sharedServices.config.locale)
    }
}
