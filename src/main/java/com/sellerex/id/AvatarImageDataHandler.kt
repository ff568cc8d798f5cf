/*
 * Forwards loaded avatar image bytes, size limits and DPI to the game delegate, tagged with the
 * account token captured when the handler was built.
 */
package com.sellerex.id

internal class AvatarImageDataHandler constructor(private val scidToken: String) : (ByteArray, Int, Int, Int) -> Unit {
    override fun invoke(imageData: ByteArray, maxWidth: Int, maxHeight: Int, physicalDpi: Int) {
        SupercellId.delegate?.avatarImageData(imageData, maxWidth, maxHeight, physicalDpi, scidToken)
    }
}
