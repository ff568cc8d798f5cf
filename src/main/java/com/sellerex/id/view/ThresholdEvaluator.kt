package com.sellerex.id.view

import android.animation.TypeEvaluator

// Yields the end value only between 0.0625 and 0.6875 of the animation, the start value otherwise.
private object ThresholdEvaluator : TypeEvaluator<Any> {
    /**
     * Objects are swapped whole, never blended, so any value type works with this evaluator.
     */
    override fun evaluate(fraction: Float, startValue: Any, endValue: Any): Any =
            if (fraction >= 0.0625f && fraction <= 0.6875f) endValue else startValue
}
