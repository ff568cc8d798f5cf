/*
 * Stateless singleton action that, given a back stack, runs that stack's animateChangeCallback;
 * the second argument is ignored.
 */
package com.sellerex.id.ui

object BackStackClearAction : Function2<BackStack, Any?, Unit> {

    override fun invoke(stack: BackStack, ignored: Any?) {
        stack.animateChangeCallback.invoke()
    }
}
