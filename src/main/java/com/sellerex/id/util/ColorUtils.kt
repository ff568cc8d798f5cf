/*
 * Replaces a colour's alpha with a 0 to 1 fraction; for example, 0.5 rounds to 128.
 */
package com.sellerex.id.util

import android.graphics.Color
import kotlin.math.roundToInt

fun withAlpha(color: Int, alpha: Float): Int {
    return Color.argb((alpha * 255).roundToInt(), Color.red(color), Color.green(color), Color.blue(color))
}
