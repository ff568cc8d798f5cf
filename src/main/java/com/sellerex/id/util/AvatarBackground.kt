/*
 * Holds a pair of colors, a start and an end, as Int values.
 */
package com.sellerex.id.util

data class AvatarBackground(
        val startColor: Int,
        val endColor: Int
)
