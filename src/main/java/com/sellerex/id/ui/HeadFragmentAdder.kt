/*
 * Deferred step that creates the head fragment for one back stack entry and queues it, in the
 * given fragment transaction, into the head container under the name that the back stack derives
 * for that entry. Of the stored values, invoke reads only the transaction, the back stack and the
 * entry. The add takes effect once the transaction is committed, and the created fragment is
 * returned.
 */
package com.sellerex.id.ui

import androidx.fragment.app.FragmentTransaction
import com.sellerex.id.R

class HeadFragmentAdder(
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
) : Function0<Any> {

    override fun invoke(): Any {
        val component = this.backStack.createHeadFragment(this.entry)
        this.fragmentManager.add(R.id.head, component, this.backStack.headFragmentName(this.entry))
        return component
    }
}
