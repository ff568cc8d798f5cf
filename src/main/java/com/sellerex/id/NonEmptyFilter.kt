/*
 * Drops empty strings from the gathered shared-data payloads and keeps the rest in order.
 */
package com.sellerex.id

object NonEmptyFilter : (List<String>) -> List<String> {
    override fun invoke(jsons: List<String>): List<String> = jsons.filter { it.isNotEmpty() }
}
