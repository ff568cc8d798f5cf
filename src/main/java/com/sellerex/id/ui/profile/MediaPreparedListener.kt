/*
 * When the player is prepared, clears the layer's frameAvailable flag while holding the layer's
 * lock, then starts playback and discards any exception.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.ui.profile.LogoVideoView.LogoRenderer.VideoLayer

import android.media.MediaPlayer

internal class MediaPreparedListener(private val owner: VideoLayer) : MediaPlayer.OnPreparedListener {

    override fun onPrepared(mp: MediaPlayer?) {
        synchronized(owner) {
            owner.frameAvailable = false
        }
        try {
            owner.mediaPlayer.start()
        } catch (e: Exception) {
            // failures to start playback are ignored
        }
    }
}
