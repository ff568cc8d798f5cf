/*
 * Puts a loaded QR code bitmap into the qr_code image; with no view or image, nothing happens.
 */
package com.sellerex.id.ui.ingame.addfriends

import android.graphics.Bitmap
import android.widget.ImageView
import com.sellerex.id.R

internal object QrCodeImageSetter : Function2<IngameAddFriendsFragment, Bitmap, Unit> {

    override fun invoke(fragment: IngameAddFriendsFragment, bitmap: Bitmap) {
        fragment.view?.findViewById<ImageView>(R.id.qr_code)?.setImageBitmap(bitmap)
    }
}
