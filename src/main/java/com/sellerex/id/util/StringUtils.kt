package com.sellerex.id.util

internal object StringUtils {
    fun nullIfEmpty(input: String?): String? = com.sellerex.id.nullIfEmpty(input)

    /** Orders names alphabetically; a missing name comes after every name. */
    fun compareNullable(first: String?, second: String?): Int = when {
        first == second -> 0
        first == null -> 1
        second == null -> -1
        else -> first.compareTo(second)
    }
}
