package com.sellerex.id.util

/** Gives the title key of each page of the messages screen. */
internal interface SectionTitleSource {
    fun getTitleKey(sectionIndex: Int): String
}
