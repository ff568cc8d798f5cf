package com.sellerex.id.animation

import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

/**
 * The interpolators of the ID window's animations, one per kind of movement.
 */
object Interpolators {
    /** Alpha fades. */
    fun fade(): Interpolator = LinearInterpolator()

    /** Ordinary moves and fades of single views. */
    fun standard(): Interpolator = FastOutSlowInInterpolator()

    /** The same curve as standard, for callers that ask for one by this name. */
    fun maybeCreate(): Interpolator = standard()

    /** A dialog shrinking away. */
    fun dismissInterpolator(): Interpolator = AccelerateInterpolator()

    /** A button fading and shrinking away. */
    fun fadeOutInterpolator(): Interpolator = FastOutLinearInInterpolator()

    val hideInterpolator: Interpolator
        get() = FastOutLinearInInterpolator()

    /** The panel leaving the screen. */
    fun exitInterpolator(): Interpolator = FastOutLinearInInterpolator()

    /** Moves and scales of the logo video layers. */
    fun transform(): Interpolator = LinearOutSlowInInterpolator()

    /** The logo's turn. */
    fun rotation(): Interpolator = DecelerateInterpolator()
}
