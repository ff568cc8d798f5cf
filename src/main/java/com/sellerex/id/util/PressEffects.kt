package com.sellerex.id.util

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.analytics.SoundPlayer

/**
 * Press feedback for buttons. animateOnPress >= 0 shrinks the view slightly while it is pressed;
 * audioEffect >= 0 is the ordinal of the SoundPlayer.SoundEffect sound played when a press ends
 * on the view. -1 leaves either effect off. Click listeners set on the view still run.
 */
@SuppressLint("ClickableViewAccessibility")
fun View.applyPressEffects(animateOnPress: Int, audioEffect: Int) {
    val animate = animateOnPress >= 0
    val sound = SoundPlayer.SoundEffect.values().getOrNull(audioEffect)
    setOnTouchListener { view, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> if (animate) view.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(PRESS_DURATION).start()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (animate) view.animate().scaleX(1f).scaleY(1f).setDuration(PRESS_DURATION).start()
                // Only a press that ends on the view, i.e. a click, plays the sound.
                val onView = event.x >= 0 && event.y >= 0 && event.x < view.width && event.y < view.height
                if (sound != null && event.actionMasked == MotionEvent.ACTION_UP && onView && view.isEnabled) {
                    SupercellId.sharedServices.soundPlayer.play(sound)
                }
            }
        }
        // The view handles the event as well, so pressed state and clicks work as usual.
        false
    }
}

private const val PRESSED_SCALE = 0.95f
private const val PRESS_DURATION = 100L
