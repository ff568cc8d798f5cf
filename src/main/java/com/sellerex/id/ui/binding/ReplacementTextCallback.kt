package com.sellerex.id.ui.binding

import android.widget.TextView

/**
 * Fills each "[name]" in the localized text from replacements, else from fallback; a name found in
 * neither is dropped.
 */
internal class ReplacementTextCallback(
        val replacements: Map<String, CharSequence>,
        val fallback: ((String) -> CharSequence?)?
) : (TextView, String) -> CharSequence? {
    override fun invoke(view: TextView, value: String): CharSequence? = value.replaceExpressions(ReplacementAppender(this))
}
