/*
 * Shows an app icon masked to its own shape, with a light strip sweeping across it and an edge
 * glow that turns inside a second mask. The init block builds three infinite 3-second animators,
 * and one AnimatorSet plays them together only while the view is attached and shown. Attach,
 * detach and visibility changes start or cancel that set. A non-null runningAnimators is the only
 * record that animation is running.
 */
package com.sellerex.id.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.sellerex.id.R
import com.sellerex.id.ui.binding.setSrcKey
import kotlin.math.roundToInt

class SweepImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyle: Int = 0) : MaskedFrameLayout(context, attrs, defStyle) {

    private var runningAnimators: AnimatorSet? = null
    private val appIcon: ImageView
    private val sweepImage: ImageView
    private val glowContainer: MaskedFrameLayout
    private val edgeGlow: ImageView
    private val iconSize: Int

    private val translateAnimator: ObjectAnimator
    private val scaleAnimator: ObjectAnimator
    private val spinAnimator: ObjectAnimator

    init {

        appIcon = ImageView(context)
        sweepImage = ImageView(context)
        glowContainer = MaskedFrameLayout(context)
        edgeGlow = ImageView(context)

        iconSize = context.resources.getDimensionPixelSize(R.dimen.connected_game_icon_size)


        setMaskKey("NewAppIcon.png")
        addView(appIcon)
        appIcon.setSrcKey("NewAppIcon.png")

        addView(glowContainer)
        glowContainer.setMaskKey("NewAppIcon_edge_glow_mask.png")
        // The glow is 1.3 times the icon size, rounded, so a 100 px icon gets a 130 px glow; it
        // overhangs the icon and the glow mask clips it.
        glowContainer.addView(edgeGlow, FrameLayout.LayoutParams((iconSize.toDouble() * 1.3).roundToInt(), (iconSize.toDouble() * 1.3).roundToInt(), Gravity.CENTER))
        edgeGlow.setImageResource(R.drawable.new_game_edge_glow)

        sweepImage.setImageResource(R.drawable.new_game_sweep)

        sweepImage.rotation = 20f
        // The strip is half the icon wide and twice its height and is tilted 20 degrees, so it
        // spans the whole icon height as it slides.
        addView(sweepImage, FrameLayout.LayoutParams(iconSize / 2, iconSize * 2, Gravity.CENTER))

        // The strip slides from -2.2 to +2.2 icon sizes, so it starts and ends outside the masked
        // icon; a 100 px icon gives -220 to 220 px.
        translateAnimator = ObjectAnimator.ofFloat(sweepImage, "translationX", -iconSize * 2.2f, iconSize * 2.2f).apply {
            interpolator = LinearInterpolator()
            duration = 3000
            repeatCount = Animation.INFINITE
            repeatMode = Animation.RESTART
        }
        scaleAnimator = ObjectAnimator.ofFloat(sweepImage, "scaleX", 1f, 0.3f).apply {
            interpolator = LinearInterpolator()
            duration = 3000
            repeatCount = Animation.INFINITE
            repeatMode = Animation.RESTART
        }
        // The four keyframes are evenly spaced: the glow holds at 360, turns back to 0, then
        // holds. Over the 3 s cycle it makes one reverse turn in the middle second.
        spinAnimator = ObjectAnimator.ofFloat(edgeGlow, "rotation", 360f, 360f, 0f, 0f).apply {
            interpolator = LinearInterpolator()
            duration = 3000
            repeatCount = Animation.INFINITE
            repeatMode = Animation.RESTART
        }
    }

    private fun startAnimations() {
        AnimatorSet().apply {
            playTogether(translateAnimator, scaleAnimator, spinAnimator)
            start()
        }.also {
            runningAnimators = it
        }
    }
    /**
     * Cancelling and clearing the reference lets the next start build a new set.
     */
    private fun stopAnimations() {
        runningAnimators?.apply { cancel() }
            ?.also { runningAnimators = null }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Starts only when no set is running and the view and all its ancestors are visible.
        if (runningAnimators == null && isShown) startAnimations()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimations()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        val isAnimating = runningAnimators != null
        val isShown = isShown
        // Acts only when the running state and the shown state disagree, so repeated visibility
        // events neither stack sets nor cancel twice.
        if (isAnimating != isShown) {
            if (isShown) startAnimations() else stopAnimations()
        }
    }
}
