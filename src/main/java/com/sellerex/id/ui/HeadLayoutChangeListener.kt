/*
 * On every layout change, copies the head FrameLayout's padding onto the activity's head
 * background drawable and rebuilds the drawable's path, so the drawable keeps matching the view's
 * padding.
 */
package com.sellerex.id.ui

import android.view.View
import android.widget.FrameLayout
import com.sellerex.id.R

internal class HeadLayoutChangeListener(private val activity: MainActivity) : View.OnLayoutChangeListener {
    override fun onLayoutChange(view: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        val headDrawable = activity.headBackground
        val head = activity.findViewById<FrameLayout>(R.id.head)
        val padding = intArrayOf(head.paddingLeft, head.paddingTop, head.paddingRight, head.paddingBottom)
        // Skips the path rebuild when all four sides already match.
        if (padding[0] != headDrawable.paddingLeft || padding[1] != headDrawable.paddingTop
                || padding[2] != headDrawable.paddingRight || padding[3] != headDrawable.paddingBottom)
        {
            headDrawable.paddingLeft = padding[0]
            headDrawable.paddingTop = padding[1]
            headDrawable.paddingRight = padding[2]
            headDrawable.paddingBottom = padding[3]
            // The path is rebuilt from the current bounds only after all four paddings are
            // written, so it sees them together.
            headDrawable.layoutPath(headDrawable.bounds)
        }
    }
}
