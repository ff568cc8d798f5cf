package com.sellerex.id.util

internal object StringUtils {
    fun nullIfEmpty(input: String?): String? = com.sellerex.id.nullIfEmpty(input)
}
