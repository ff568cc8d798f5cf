package com.sellerex.id

import java.io.File

object ClearSfxCacheAction : () -> Unit {
    override fun invoke() {
        // Does nothing without a live context or when sound effects are disabled. Otherwise every
        // file in the audio cache directory goes to analytics.load.
        SupercellId.weakContext?.get()?.also {
            SupercellId.sharedServices.analytics.also { analytics ->
                if (SupercellId.sharedServices.configuration.sfxEnabled) {
                    SupercellId.sharedServices.assetManager.audioStore.getCacheDirectory(it)?.takeIf { d -> d.isDirectory }?.also { directory ->
                        directory.list()?.forEach { name ->
                            analytics.load(File(directory, name))
                        }
                    }
                }
            }
        }
    }
}
