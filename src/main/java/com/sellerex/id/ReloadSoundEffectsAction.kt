package com.sellerex.id

import java.io.File

object ReloadSoundEffectsAction : () -> Unit {
    override fun invoke() {
        // Does nothing without a live context or when sound effects are disabled. Otherwise every
        // file in the audio cache directory goes to the sound player's load.
        SupercellId.weakContext?.get()?.also {
            SupercellId.sharedServices.soundPlayer.also { soundPlayer ->
                if (SupercellId.sharedServices.config.sfxEnabled) {
                    SupercellId.sharedServices.localization.audioStore.getStorageDirectory(it)?.takeIf { d -> d.isDirectory }?.also { directory ->
                        directory.list()?.forEach { name ->
                            soundPlayer.load(File(directory, name))
                        }
                    }
                }
            }
        }
    }
}
