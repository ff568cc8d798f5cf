/*
 * Value pair of a shop product ID and its quantity.
 */
package com.sellerex.id

data class IdShopProduct(val productId: String, val quantity: Int)
