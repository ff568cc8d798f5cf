/*
 * Deferred step that creates the body fragment for one back stack entry and queues it, in the
 * given fragment transaction, into the body container under the entry's body fragment name. Of the
 * stored values, invoke reads only the transaction, the back stack and the entry. The add takes
 * effect only when the transaction is committed, and the tag lets the fragment be found by that
 * name later. The created fragment is returned to the caller.
 */
package com.sellerex.id.ui

import androidx.fragment.app.FragmentTransaction
import com.sellerex.id.R

class BodyFragmentAdder(
    private val fragmentManager: FragmentTransaction,
    private val backStack: BackStack,
    private val pending: List<*>?,
    private val previous: List<*>?,
    private val entry: BackStack.Entry,
    private val previousEntry: BackStack.Entry?,
    private val animated: Boolean,
    private val popping: Boolean,
    private val transition: BackStack.TransitionController?,
    private val keepFocus: Boolean,
    private val addToBackStack: Boolean,
    private val tags: Set<*>?,
    private val reverse: Boolean,
    private val immediate: Boolean,
): Function0<Any> {

    override fun invoke(): Any {
        val component = this.backStack.createBodyFragment(this.entry)
        this.fragmentManager.add(R.id.body, component, this.entry.bodyFragmentName())
        return component
    }
}
