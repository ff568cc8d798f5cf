package com.sellerex.id.util

import android.view.View
import android.view.ViewGroup

/**
 * The layout params as margin params, or null when the parent gives plain ones.
 */
val View.marginParams: ViewGroup.MarginLayoutParams?
    get() = layoutParams as? ViewGroup.MarginLayoutParams
