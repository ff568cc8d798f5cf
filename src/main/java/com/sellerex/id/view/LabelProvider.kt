/*
 * Returns a text label for each integer a caller asks about.
 */
package com.sellerex.id.view

interface LabelProvider {
    fun getLabel(i: Int): String
}
