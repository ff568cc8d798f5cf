package com.sellerex.id.analytics

import android.media.AudioAttributes
import android.media.SoundPool
import com.sellerex.id.SupercellId
import java.io.File
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * Plays the SDK's sound effects from the audio files that the asset store downloaded, named after
 * the effect (e.g. button_01.ogg), while the game has sound effects on.
 */
class SoundPlayer {
    enum class SoundEffect { BUTTON_01, CANCEL_BUTTON_01, TAB_SWITCH }

    private val soundPool = SoundPool.Builder()
        .setMaxStreams(4)
        .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
        .build()
    private val sounds = ConcurrentHashMap<String, Int>()

    fun load(file: File) {
        sounds[file.nameWithoutExtension.lowercase(Locale.ENGLISH)] = soundPool.load(file.path, 1)
    }

    fun play(effect: SoundEffect) {
        if (SupercellId.sharedServices.config.sfxEnabled) {
            sounds[effect.name.lowercase(Locale.ENGLISH)]?.let { soundPool.play(it, 1f, 1f, 1, 0, 1f) }
        }
    }
}
