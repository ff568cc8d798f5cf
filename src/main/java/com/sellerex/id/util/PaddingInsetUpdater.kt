/*
 * Adds system window insets to a view's padding while it is attached under a RootFrameLayout.
 * Attaching records the view, picks the target used for overlap and the view that receives
 * padding, and captures that view's starting padding once. Each inset change computes, per
 * selected side, how much of the inset overlaps the target and sets padding to the captured base
 * plus that amount, adjusting scroll views when bottom padding grows. Detaching drops the view
 * references but keeps the captured base.
 */
package com.sellerex.id.util

import android.graphics.Rect
import android.os.Build
import android.view.View
import android.widget.ScrollView
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import com.sellerex.id.view.RootFrameLayout
import kotlin.math.min

/**
 * Adds the system window insets selected by [insetFlags] to the padding of the attached view,
 * limited to the part of each inset that overlaps the target view inside the [RootFrameLayout].
 */
data class PaddingInsetUpdater(
    private val insetFlags: Int,
    private val force: Boolean,
    private val insetParent: Int
) : RootFrameLayoutAttachListener() {
    private var view: View? = null
    private var scrollView: ScrollView? = null
    private var nestedScrollView: NestedScrollView? = null

    private var targetView: View? = null
    private var paddingView: View? = null

    /**
     * Base padding, captured on the first attach and not overwritten afterwards, so repeated inset
     * changes replace the added amount rather than accumulate it.
     */
    var top: Int? = null
    private var left: Int? = null
    private var right: Int? = null
    private var bottom: Int? = null

    override fun onInsetsChanged(systemWindowInsets: Rect) {
        // Any null here means the updater is detached or was never attached, so the insets are
        // ignored.
        val targetView = targetView ?: return
        val paddingView = paddingView ?: return

        val top = top ?: return
        val left = left ?: return
        val right = right ?: return
        val bottom = bottom ?: return

        val rootLayout = rootLayout ?: return
        // if force == true both rects are an empty Rect()
        val rootRect = (if (force) Rect() else rootLayout.rectOnScreen())
        val targetRectHome = if (force) rootRect else targetView.rectOnScreen()
        val isRtl = ViewCompat.getLayoutDirection(rootLayout) == View.LAYOUT_DIRECTION_RTL
        // flag 1 is top and 2 is bottom; the left and right flags depend on the layout direction
        val leftBitMask = if (isRtl) 32 else 16
        val rightBitMask = if (isRtl) 8 else 4

        val l: Int
        val r: Int
        val t: Int
        val b: Int

        // Kotlin's infix or binds tighter than ==, so this tests whether the left bit is set.
        // Example: root left 0, inset 24, target left 10 gives 14; target left 30 gives -6,
        // clamped to 0.
        if (insetFlags or leftBitMask == insetFlags) {
            l = (rootRect.left + systemWindowInsets.left - targetRectHome.left).let {
                if (it >= 0) min(it, systemWindowInsets.left) else 0
            }
        } else l = 0

        if (insetFlags or 1 == insetFlags) {
            t = (rootRect.top + systemWindowInsets.top - targetRectHome.top).let {
                if (it >= 0) min(it, systemWindowInsets.top) else 0
            }
        } else t = 0

        if (insetFlags or rightBitMask == insetFlags) {
            // Right and bottom measure how far the target reaches into the inset band; with force
            // both rects are empty, so each selected side gets its full inset.
            r = (targetRectHome.right - (rootRect.right - systemWindowInsets.right)).let {
                if (it >= 0) min(it, systemWindowInsets.right) else 0
            }
        } else r = 0

        if (insetFlags or 2 == insetFlags) {
            b = (targetRectHome.bottom - (rootRect.bottom - systemWindowInsets.bottom)).let {
                if (it >= 0) min(it, systemWindowInsets.bottom) else 0
            }
        } else b = 0

        val paddingBottom = paddingView.paddingBottom

        // Compared with the padding before it is replaced, so scrolling is adjusted only when the
        // bottom padding grows.
        val shouldPostApplyInsets = (bottom + b) > paddingBottom

        paddingView.setPadding(
            left + l,
            top + t,
            right + r,
            bottom + b
        )

        if (shouldPostApplyInsets) {
            // When the padding went to the scroll view's child, the new bottom padding is passed
            // to adjustScroll.
            if (paddingView != view) {
                scrollView?.adjustScroll(bottom + b)
                nestedScrollView?.adjustScroll(bottom + b)
            } else {
                scrollView?.adjustScroll()
                nestedScrollView?.adjustScroll()
            }
        }
    }

    override fun onViewAttachedToWindow(view: View) {
        this.view = view
        scrollView = view as? ScrollView
        nestedScrollView = view as? NestedScrollView

        targetView = view.findInsetParent(insetParent) ?: view
        // From API 28 the attached view itself is padded; below that, a ScrollView's first child
        // is padded instead when there is one.
        paddingView = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) view else
            (scrollView?.getChildAt(0) ?: view)

        top = top ?: paddingView?.paddingTop
        left = left ?: paddingView?.paddingLeft
        right = right ?: paddingView?.paddingRight
        bottom = bottom ?: paddingView?.paddingBottom

        super.onViewAttachedToWindow(view)
    }

    override fun onViewDetachedFromWindow(view: View) {
        this.view = null
        scrollView = null
        nestedScrollView = null
        targetView = null
        paddingView = null

        super.onViewDetachedFromWindow(view)
    }
}
