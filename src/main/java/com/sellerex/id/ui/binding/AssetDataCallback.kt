/*
 * Wraps a byte-array lambda as a class that forwards each call unchanged.
 */
package com.sellerex.id.ui.binding

class AssetDataCallback(private val callback: (ByteArray) -> Unit): (ByteArray) -> Unit {
    override fun invoke(data: ByteArray) {
        callback(data)
    }
}
