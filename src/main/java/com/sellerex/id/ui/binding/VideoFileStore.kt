package com.sellerex.id.ui.binding

import android.content.Context

/**
 * The videos, under Android/Video like on the server.
 */
internal class VideoFileStore(appContext: Context) : AssetFileStore(appContext) {
    override val subdirectoryName: String
        get() = "Android/Video"
}
