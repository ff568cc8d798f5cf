/*
 * Turns null and empty strings into null and returns any other string unchanged.
 */
package com.sellerex.id

internal fun nullIfEmpty(input: String?): String? {
    return if (input.isNullOrEmpty()) null else input
}
