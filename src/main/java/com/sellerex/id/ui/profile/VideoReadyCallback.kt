/*
 * Completes the owning view's videoReady signal with Unit when this callback is invoked.
 */
package com.sellerex.id.ui.profile

internal class VideoReadyCallback(
        private val view: LogoVideoView
) : Function0<Unit> {

    override fun invoke() {
        this.view.videoReady.complete(Unit)
    }
}
