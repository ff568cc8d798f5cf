package com.sellerex.id.util

import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.view.ViewCompat
import com.sellerex.id.animation.Interpolators
import com.sellerex.id.view.RootFrameLayout

object ViewUtils {
    /**
     * Blur mask filters draw only in software before API 28, so such views get a software layer.
     */
    fun layerType(view: View): Int =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) View.LAYER_TYPE_SOFTWARE else View.LAYER_TYPE_HARDWARE

    /**
     * The nearest RootFrameLayout above the view, or null when it is not inside one.
     */
    fun findRootFrameLayout(view: View): RootFrameLayout? {
        var parent = view.parent
        while (parent != null && parent !is RootFrameLayout) parent = parent.parent
        return parent as? RootFrameLayout
    }

    /** Fades the view in (and back to full size) over the given time. */
    fun fadeIn(view: View, duration: Long) {
        view.alpha = 0f
        view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(duration)
                .setInterpolator(Interpolators.fade()).start()
    }

    /** Measures the view again at its current size. */
    fun measure(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.height, View.MeasureSpec.EXACTLY))
    }

    fun setStartMargin(view: View, margin: Int) {
        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            MarginLayoutParamsCompat.setMarginStart(it, margin)
            view.requestLayout()
        }
    }

    /** The view's start padding, by which its content is offset from its start edge. */
    fun getLeftOffset(view: View): Int = ViewCompat.getPaddingStart(view)

    fun setLeftOffset(view: View, offset: Int) {
        ViewCompat.setPaddingRelative(view, offset, view.paddingTop, ViewCompat.getPaddingEnd(view), view.paddingBottom)
    }
}
