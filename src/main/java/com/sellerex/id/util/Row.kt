/*
 * List item exposing a view type and identity and content checks used for diffing.
 */
package com.sellerex.id.util

interface Row {
    val viewType: Int

    fun isSameItem(other: Row): Boolean

    fun isSameContent(other: Row): Boolean
}
