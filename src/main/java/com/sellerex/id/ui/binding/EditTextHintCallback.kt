/*
 * Sets a localized string as an EditText's hint only while the view is alive and this is still its
 * registered callback, so a newer setHintKey call wins.
 */
package com.sellerex.id.ui.binding

import android.widget.EditText
import java.lang.ref.WeakReference

internal class EditTextHintCallback(private val viewRef: WeakReference<EditText>) : (String) -> Unit {
    override fun invoke(value: String) {
        viewRef.get()?.let { view ->
            if (this == getEditTextCallbacks()[view]) {
                view.hint = value
            }
        }
    }
}
