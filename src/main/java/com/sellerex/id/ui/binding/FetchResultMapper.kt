package com.sellerex.id.ui.binding

import java.io.InputStream

/**
 * Reads a downloaded asset whole.
 */
internal object FetchResultMapper : (InputStream) -> ByteArray {
    override fun invoke(stream: InputStream): ByteArray = stream.readBytes()
}
