package com.sellerex.id

internal class AvatarImageDataHandler constructor(private val scidToken: String) : (ByteArray, Int, Int, Int) -> Unit {
    override fun invoke(p1: ByteArray, p2: Int, p3: Int, p4: Int) {
        // Forwards regardless of the current account, and the delegate receives the token instead.
        SupercellId.delegate?.avatarImageData(p1, p2, p3, p4, scidToken)
    }
}
