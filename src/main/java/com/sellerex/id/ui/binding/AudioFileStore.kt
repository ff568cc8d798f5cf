package com.sellerex.id.ui.binding

import android.content.Context

/**
 * The sound effects, under Android/Audio like on the server; the sound player loads them from here.
 */
internal class AudioFileStore(appContext: Context) : AssetFileStore(appContext) {
    override val subdirectoryName: String
        get() = "Android/Audio"
}
