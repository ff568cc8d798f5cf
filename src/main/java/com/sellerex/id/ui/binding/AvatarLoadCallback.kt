/*
 * Passes a loaded bitmap to its owner, labelling where it came from by how long the load took.
 */
package com.sellerex.id.ui.binding

import android.graphics.Bitmap
import android.widget.ImageView

internal class AvatarLoadCallback(
        private val owner: RoundedAvatarCallback,
        private val startTime: Long
) : (ImageView, Bitmap) -> Unit {
    override fun invoke(view: ImageView, bitmap: Bitmap) {
        // A load finishing within 100 ms of startTime, say 40 ms, counts as local storage and so
        // gets no fade.
        val assetLocation = if ((System.currentTimeMillis() - startTime) < 100L) {
            AssetLocation.PERSISTENT_STORAGE
        } else {
            AssetLocation.EXTERNAL
        }
        owner.showBitmap(bitmap, assetLocation)
    }
}
