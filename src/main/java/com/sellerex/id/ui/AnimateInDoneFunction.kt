/*
 * Adapts a no-argument callback to the transition controller: invoking it calls signalExit on the
 * controller captured at construction.
 */
package com.sellerex.id.ui

class AnimateInDoneFunction(private val transition: BackStack.TransitionController) : Function0<Unit> {

    override fun invoke() {
        transition.signalExit()
    }
}
