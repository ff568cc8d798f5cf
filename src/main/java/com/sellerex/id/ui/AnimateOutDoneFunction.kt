/*
 * Adapts a no-argument callback to the transition controller: invoking it calls signalReplace on
 * the controller captured at construction.
 */
package com.sellerex.id.ui

class AnimateOutDoneFunction(private val transition: BackStack.TransitionController) : Function0<Unit> {

    override fun invoke() {
        transition.signalReplace()
    }
}
