/*
 * Watches root inset changes and recomputes panel margins and head size when the left or right
 * inset moves.
 */
package com.sellerex.id.ui

import android.graphics.Rect
import com.sellerex.id.view.RootFrameLayout

internal class WindowInsetsListener(private val factory: InsetsListenerFactory) : RootFrameLayout.InsetsCallback {
    override fun onInsetsChanged(systemWindowInsets: Rect) {

        // Re-layout only when the horizontal insets differ from the previously stored ones
        if(factory.activity.rootBounds != null && (systemWindowInsets.left != factory.activity.rootBounds?.left || systemWindowInsets.right != factory.activity.rootBounds?.right)) {
            MainActivity.updatePanelMargins(factory.activity)
            MainActivity.updateHeadSize(factory.activity)
        }
        // Stored even on the first call, when rootBounds was null and nothing was updated, so
        // later calls have a baseline.
        factory.activity.rootBounds = systemWindowInsets
    }
}
