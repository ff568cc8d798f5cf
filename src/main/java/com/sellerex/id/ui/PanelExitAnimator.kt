/*
 * Builds the animation that closes the panel. It first applies exit transitions to the navigation,
 * head and body fragments of the top back-stack entry. It then returns an AnimatorSet, not yet
 * started, that slides the panel out and fades the dimmer together. PanelExitListener is given
 * this animator and both child animations.
 */
package com.sellerex.id.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.widget.FrameLayout
import kotlinx.coroutines.CompletableDeferred
import com.sellerex.id.R
import com.sellerex.id.animation.Interpolators

internal class PanelExitAnimator(internal val activity: MainActivity) : () -> AnimatorSet {
    override fun invoke(): AnimatorSet {
        // With an empty back stack no fragment transitions are applied, but the panel animation is
        // still built.
        activity.backStack.top?.let { top ->
            val fragments = listOf(
                activity.backStack.fragmentManager.findFragmentByTag(activity.backStack.navigationFragmentName(top)),
                activity.backStack.fragmentManager.findFragmentByTag(activity.backStack.headFragmentName(top)),
                activity.backStack.fragmentManager.findFragmentByTag(top.bodyFragmentName())
            )
            // Its transition deferred is created already completed with Unit.
            val transitionCoordinator = object : BaseFragment.TransitionCoordinator {
                override val transition = CompletableDeferred(Unit)
            }
            // Fragments not found under their tag are skipped.
            for (fragment in fragments.filterNotNull()) {
                applyResultTransition(
                    fragment, BaseFragment.ExitAnimation.EXIT, false, transitionCoordinator)
            }
        }

        val resources = activity.resources
        val panel = activity.findViewById<FrameLayout>(R.id.panel)

        // Phones in portrait slide the panel down, everything else slides it sideways
        val panelAnim =
                if (!resources.isLandscape && !resources.isSortOfATablet) {
                    // The end value is the panel's own size, e.g. a 1200 px tall panel ends at
                    // translationY 1200, fully below its start.
                    ObjectAnimator.ofFloat(panel, "translationY", 0f, panel.height.toFloat()).apply {
                        interpolator = Interpolators.exitInterpolator()
                    }
                } else {
                    ObjectAnimator.ofFloat(panel, "translationX", 0f, panel.width.toFloat()).apply {
                        interpolator = Interpolators.exitInterpolator()
                    }
                }

        val dimmerAnim = ObjectAnimator.ofFloat(activity.findViewById<View>(R.id.dimmer), "alpha", 1f, 0f)
        return AnimatorSet().apply {
            // Only portrait phones get 300 ms; portrait tablets and every landscape layout get 500
            // ms.
            val duration = when {
                !resources.isLandscape -> if (resources.isSortOfATablet) 500L else 300L
                else                              -> 500L
            }

            // A duration set on the AnimatorSet overrides the durations of both child animators.
            setDuration(duration)
            playTogether(panelAnim, dimmerAnim)
            addListener(PanelExitListener(this@PanelExitAnimator, panelAnim, dimmerAnim))

        }
    }
}
