/*
 * Sets a localized string on a TextView if this is still the view's registered callback, first
 * passing it through the optional template. A null template or a null result leaves the raw
 * string.
 */
package com.sellerex.id.ui.binding

import android.widget.TextView
import java.lang.ref.WeakReference

internal class TextKeyCallback(
        private val viewRef: WeakReference<TextView>,
        private val callback: ((TextView, String) -> CharSequence?)?
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewRef.get()?.let { view ->
            if (this == getTextViewCallbacks()[view]) {
                view.text = callback?.invoke(view, value) ?: value
            }
        }
    }
}
