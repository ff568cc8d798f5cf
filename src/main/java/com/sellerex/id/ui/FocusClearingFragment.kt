/*
 * Base for tab fragments whose root view takes focus itself and drops focus on touch. After the
 * base setup, a ViewGroup root is made focusable ahead of its children, gets the clearing touch
 * listener and requests focus later. A root that is not a ViewGroup is left unchanged.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

abstract class FocusClearingFragment : BaseTabFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val viewGroup = view as? ViewGroup
        viewGroup?.isFocusable = true
        viewGroup?.isFocusableInTouchMode = true
        viewGroup?.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
        viewGroup?.setOnTouchListener(ClearFocusTouchListener(this))
        // Posting runs the focus request after this setup returns, rather than during view
        // creation.
        viewGroup?.post({ viewGroup.requestFocus() })
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    open fun onReady() {
    }
}
