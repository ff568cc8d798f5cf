/*
 * When run, resizes the view: height becomes the given value and width becomes 0.3090909 of it,
 * truncated, so a 100 px height gives a 30 px width.
 */
package com.sellerex.id.view

import android.view.View

internal class ViewHeightRunnable(val view: View, val height: Int) : Runnable {

    override fun run() {
        view.apply {
            layoutParams = layoutParams.also {
                it.height = this@ViewHeightRunnable.height
                it.width = (this@ViewHeightRunnable.height * 0.3090909f).toInt()
            }
        }
    }
}
