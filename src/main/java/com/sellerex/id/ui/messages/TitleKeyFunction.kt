/*
 * Wraps SectionTitleSource.getTitleKey as an index-to-title-key function.
 */
package com.sellerex.id.ui.messages

import com.sellerex.id.util.SectionTitleSource

internal class TitleKeyFunction(
    private val source: SectionTitleSource
) : (Int) -> String {
    override fun invoke(sectionIndex: Int): String {
        return source.getTitleKey(sectionIndex)
    }
}
