/*
 * On any click, fades the dialog's content view to transparent over 150 ms; the clicked view
 * itself is ignored. DialogDismissListener then dismisses the dialog when the fade ends.
 */
package com.sellerex.id.ui.ingame.errordialog

import android.view.View
import com.sellerex.id.animation.Interpolators

internal class FadeOutClickListener(private val dialog: ErrorDialog, private val view: View) : View.OnClickListener {

    override fun onClick(v: View?) {
        view.animate()
                .setDuration(150L)
                .setInterpolator(Interpolators.standard())
                .alpha(0f)
                .setListener(DialogDismissListener(dialog))
                .start()
    }
}
