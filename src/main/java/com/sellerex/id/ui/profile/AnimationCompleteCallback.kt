/*
 * Completes the owning view's animationComplete signal with Unit when this no-argument callback is
 * invoked.
 */
package com.sellerex.id.ui.profile

internal class AnimationCompleteCallback(
        private val view: LogoVideoView
) : Function0<Unit> {

    override fun invoke() {
        this.view.animationComplete.complete(Unit)
    }
}
