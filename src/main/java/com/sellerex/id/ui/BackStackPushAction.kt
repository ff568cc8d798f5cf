/*
 * Action that re-runs a back stack's fragment update, passing the captured entry list as the first
 * list and the stack's current entries as the second, along with the captured animate and flag
 * values.
 */
package com.sellerex.id.ui

class BackStackPushAction(
    private val entries: List<BackStack.Entry>,
    private val entry: BackStack.Entry,
    private val animate: Boolean,
    private val flag: Boolean
) : Function2<BackStack, Any?, Unit> {

    override fun invoke(stack: BackStack, ignored: Any?) {
        stack.updateFragments(this.entries, stack.entries, this.animate, this.flag)
    }
}
