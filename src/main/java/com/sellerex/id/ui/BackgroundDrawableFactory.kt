/*
 * Supplies a new BackgroundDrawable bound to this activity on every call.
 */
package com.sellerex.id.ui

import com.sellerex.id.background.BackgroundDrawable

internal class BackgroundDrawableFactory(private val activity: MainActivity) : () -> BackgroundDrawable {
    override fun invoke() = BackgroundDrawable(activity)
}
