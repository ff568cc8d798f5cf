/*
 * Keeps the logo renderer's aspect ratio in step with the playing video's size and re-lays it out
 * only when the ratio changes.
 */
package com.sellerex.id.ui.profile

import android.media.MediaPlayer

internal class VideoSizeListener(
        private val owner: LogoVideoView
) : MediaPlayer.OnVideoSizeChangedListener {

    override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {
        val renderer = this.owner.renderer
        // Example: 1920x1080 gives about 1.778; a zero or negative dimension falls back to 1.0.
        val videoAspect = if (width > 0 && height > 0) {
            (width.toFloat() / height.toFloat())
        } else {
            1.0f
        }

        // Exact float comparison: repeated reports of the same size skip updateLayout.
        if (renderer.videoAspect != videoAspect) {
            renderer.videoAspect = videoAspect
            renderer.updateLayout()
        }
    }
}
