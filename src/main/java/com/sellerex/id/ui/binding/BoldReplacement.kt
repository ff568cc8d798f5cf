/*
 * Appends a key to the builder as bold text by wrapping it in a b tag and parsing it as HTML.
 */
package com.sellerex.id.ui.binding

import android.os.Build
import android.text.Html
import android.text.SpannableStringBuilder

internal object BoldReplacement : (String, SpannableStringBuilder) -> Unit {

    override fun invoke(key: String, sb: SpannableStringBuilder) {
        // API N and later use the overload with flags; older levels only have the deprecated
        // one-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sb.append(Html.fromHtml("<b>$key</b>", 33))
        } else {
            @Suppress("DEPRECATION")
            (sb.append(Html.fromHtml("<b>$key</b>")))
        }
    }
}
