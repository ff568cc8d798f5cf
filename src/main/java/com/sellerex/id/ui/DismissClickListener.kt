/*
 * Click listener that dismisses the given info dialog with its animation on any click.
 */
package com.sellerex.id.ui

import android.view.View

internal class DismissClickListener(private val fragment: InfoDialogFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.dismissWithAnimation()
    }
}
