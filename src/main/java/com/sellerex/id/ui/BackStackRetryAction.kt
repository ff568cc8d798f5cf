/*
 * Error handler for a back stack operation: when the exception is a NoViewException, it re-runs
 * updateFragments with the captured entries against the stack's current entries.
 */
package com.sellerex.id.ui

class BackStackRetryAction(
    private val entries: List<BackStack.Entry>,
    private val entry: BackStack.Entry,
    private val animate: Boolean,
    private val flag: Boolean
) : Function2<BackStack, Exception, Unit> {

    override fun invoke(stack: BackStack, exception: Exception) {
        // Only NoViewException triggers the update; any other exception type falls through and
        // does nothing here.
        when (exception) {
            is BaseFragment.NoViewException -> stack.updateFragments(this.entries, stack.entries, this.animate, this.flag)
        }
    }
}
