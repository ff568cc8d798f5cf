/*
 * Positions an info dialog beside its anchor and plays its entry animation; it runs as a callback
 * once the container is laid out and does nothing if the fragment is no longer added. Otherwise it
 * picks the side and shows the matching tail. It widens the container's padding so the content
 * clears the anchor and puts the scale pivot at that edge. It then shifts the container vertically
 * toward the anchor's center within the anchor view's bounds and lines both tails up with that
 * center. Finally it springs the container from 0.7 to full scale and makes it visible.
 */
package com.sellerex.id.ui

import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.view.ViewCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation

import com.sellerex.id.R
import com.sellerex.id.util.ViewUtils
import com.sellerex.id.util.rectOnScreen

internal class ShowAnimationAction(
        private val dialogContainer: FrameLayout,
        private val fragment: InfoDialogFragment,
        private val onStartSide: Boolean,
        private val anchorView: View,
        private val anchorRect: Rect
) : () -> Unit {

    @Suppress("unused", "RedundantLambdaArrow", "LocalVariableName")
    override fun invoke() = if (fragment.isAdded) {
        val lp = dialogContainer.layoutParams as? FrameLayout.LayoutParams
        // Gravity is left when the layout is LTR with onStartSide true, or RTL with it false, and
        // right otherwise. The same test picks the padding side and the pivot below.
        lp?.gravity = (
                if ((ViewCompat.getLayoutDirection(dialogContainer) == View.LAYOUT_DIRECTION_RTL) == !onStartSide) Gravity.LEFT
                else Gravity.RIGHT
                ) or Gravity.CENTER_VERTICAL

        val tailStart: ImageView = fragment.requireView().findViewById(R.id.dialogTailStart)
        tailStart.visibility = if (onStartSide) View.VISIBLE else View.GONE

        val tailEnd: ImageView = fragment.requireView().findViewById(R.id.dialogTail)
        tailEnd.visibility = if (onStartSide) View.GONE else View.VISIBLE

        ViewUtils.measure(
            anchorView
        )
        val anchorScreenRect = anchorView.rectOnScreen()
        val dialogScreenRect = dialogContainer.rectOnScreen()

        // This is the gap from the dialog's outer edge to the anchor's far edge. For example, with
        // left gravity, an anchor right of 300 and a dialog left of 20, it is 280.
        val paddingToAnchor = if ((ViewCompat.getLayoutDirection(dialogContainer) == View.LAYOUT_DIRECTION_RTL) == !onStartSide) {
            anchorRect.right - dialogScreenRect.left
        } else {
            dialogScreenRect.right - anchorRect.left
        }

        if ((ViewCompat.getLayoutDirection(dialogContainer) == View.LAYOUT_DIRECTION_RTL) == !onStartSide) {
            // The gap is added to the existing padding, so the content starts just past the
            // anchor; dialogScreenRect was measured before this change.
            val padding: Int = dialogContainer.paddingLeft + paddingToAnchor
            dialogContainer.setPadding(padding, dialogContainer.paddingTop, dialogContainer.paddingRight, dialogContainer.paddingBottom)
        } else {
            val padding: Int = dialogContainer.paddingRight + paddingToAnchor
            dialogContainer.setPadding(dialogContainer.paddingLeft, dialogContainer.paddingTop, padding, dialogContainer.paddingBottom)
        }

        ViewUtils.measure(
            anchorView
        )
        // The pivot sits paddingToAnchor pixels in from the anchor-facing side, so the scale grows
        // out from the anchor.
        dialogContainer.pivotX = if ((ViewCompat.getLayoutDirection(dialogContainer) == View.LAYOUT_DIRECTION_RTL) == !onStartSide) {
            paddingToAnchor.toFloat()
        } else {
            (dialogContainer.width - paddingToAnchor).toFloat()
        }
        dialogContainer.pivotY = dialogContainer.height * 0.5f

        run {
            // The target center comes from anchorRect, but the clamping bounds come from the
            // measured anchorView. For example, with a top delta of 0, a bottom delta of 40 and a
            // center delta of 60, the translation is 40; with a center delta of -10 it is 0.
            val targetViewCenterY: Float = anchorRect.exactCenterY()
            val dialogCenterY: Float = dialogScreenRect.exactCenterY()
            val targetTopDelta: Int = anchorScreenRect.top - dialogScreenRect.top
            val bottomDelta: Int = anchorScreenRect.bottom - dialogScreenRect.bottom
            val centerDelta = targetViewCenterY - dialogCenterY
            // Keeps the dialog within the anchor view's vertical bounds; the top bound wins.
            dialogContainer.translationY = when {
                centerDelta < targetTopDelta.toFloat() -> targetTopDelta.toFloat()
                centerDelta > bottomDelta.toFloat() -> bottomDelta.toFloat()
                else -> centerDelta
            }
        }

        fragment.requireView().findViewById<ImageView>(R.id.dialogTail).also {
            // Subtracting the container's shift keeps the tail on the anchor's center; for
            // example, a center offset of 60 with a translation of 40 moves the tail by 20.
            it?.translationY = (anchorRect.exactCenterY() - dialogScreenRect.exactCenterY()) - dialogContainer.translationY
        }

        fragment.requireView().findViewById<ImageView>(R.id.dialogTailStart).also {
            it?.translationY = (anchorRect.exactCenterY() - dialogScreenRect.exactCenterY()) - dialogContainer.translationY
        }

        dialogContainer.scaleX = 0.7f
        dialogContainer.scaleY = 0.7f

        val animationSpringX = SpringAnimation(dialogContainer, DynamicAnimation.SCALE_X, 1.0f)
        // A damping ratio of 0.5 makes each axis overshoot slightly before settling at 1.0.
        animationSpringX.spring.dampingRatio = 0.5f
        animationSpringX.spring.stiffness = 600f
        animationSpringX.start()

        val animationSpringY = SpringAnimation(dialogContainer, DynamicAnimation.SCALE_Y, 1.0f)
        animationSpringY.spring.dampingRatio = 0.5f
        animationSpringY.spring.stiffness = 600f
        animationSpringY.start()

        // The container becomes visible only now, after placement and with both springs started.
        dialogContainer.alpha = 1f
    } else {
        // The else branch yields Unit so both branches match the () -> Unit type.
        Unit
    }
}
