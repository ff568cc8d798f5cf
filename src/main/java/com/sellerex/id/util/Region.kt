package com.sellerex.id.util

/**
 * A country or region of the phone number picker: its display name, ISO region code and calling
 * code.
 */
data class Region(val name: String, val code: String, val callingCode: Int) {
    /** Regions are listed in sections by the first letter of their name. */
    fun sectionTitle(): String = name.take(1).uppercase()
}
