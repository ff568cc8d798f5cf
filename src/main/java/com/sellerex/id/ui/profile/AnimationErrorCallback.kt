/*
 * Completes the view's animationComplete signal exceptionally with the received exception, so it
 * ends in failure rather than with Unit.
 */
package com.sellerex.id.ui.profile

internal class AnimationErrorCallback(
        private val view: LogoVideoView
) : Function1<Exception, Unit> {

    override fun invoke(value: Exception) {
        this.view.animationComplete.completeExceptionally(value)
    }
}
