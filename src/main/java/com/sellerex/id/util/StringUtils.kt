package com.sellerex.id.util

internal object StringUtils {
    fun nullIfEmpty(input: String?): String? = com.sellerex.id.nullIfEmpty(input)

    // added for game
    // Null-safe compare of two names; a null name sorts after any name.
    fun compareNullable(first: String?, second: String?): Int = when {
        first == null -> if (second == null) 0 else 1
        second == null -> -1
        else -> first.compareTo(second)
    }
}
