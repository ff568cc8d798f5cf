package com.sellerex.id.ui.messages

/** Gives the title key of each page of the messages screen. */
internal interface SectionTitleSource {
    fun getTitleKey(sectionIndex: Int): String
}
