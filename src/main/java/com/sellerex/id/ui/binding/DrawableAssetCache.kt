package com.sellerex.id.ui.binding

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import java.io.IOException
import java.io.InputStream

/**
 * The images of the manager's density bucket, kept under Android/<density> like on the server.
 */
internal class DrawableAssetCache(
        private val manager: RemoteAssetManager,
        private val appContext: Context
) : AssetCache<Drawable>(appContext) {

    override val folderName: String
        get() = "Android/${manager.density.directoryName}"

    /**
     * The image is drawn for the bucket's dpi, so it is scaled to the screen's own dpi. A stream
     * that is no image throws IOException.
     */
    override fun decode(assetName: String, inputStream: InputStream): Drawable {
        val options = BitmapFactory.Options().apply {
            inDensity = manager.density.densityDpi
            inTargetDensity = appContext.resources.displayMetrics.densityDpi
        }
        val bitmap = BitmapFactory.decodeStream(inputStream, null, options)
                ?: throw IOException("Invalid image asset $assetName")
        return BitmapDrawable(appContext.resources, bitmap)
    }
}
