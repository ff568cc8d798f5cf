package com.sellerex.id.util

import android.os.Build
import android.view.View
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
}
