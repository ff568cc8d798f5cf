/*
 * Tells whether the configured locale lays text out right to left, as Arabic or Hebrew do, using
 * the AndroidX locale direction lookup.
 */
package com.sellerex.id

import android.view.View
import androidx.core.text.TextUtilsCompat

internal class IsRightToLeft constructor(
        private val configuration: IdConfiguration
) : () -> Boolean {
    override fun invoke(): Boolean {
        return TextUtilsCompat.getLayoutDirectionFromLocale(configuration.locale) == View.LAYOUT_DIRECTION_RTL
    }
}
