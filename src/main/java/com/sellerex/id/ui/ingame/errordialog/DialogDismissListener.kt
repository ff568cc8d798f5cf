/*
 * Dismisses the given error dialog when the animation it listens to ends, such as the fade-out.
 */
package com.sellerex.id.ui.ingame.errordialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

internal class DialogDismissListener(private val dialog: ErrorDialog) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator?) {
        dialog.dismiss()
    }
}
