/*
 * Builds a locale-aware string comparator from the configured locale for sorting and comparing
 * text.
 */
package com.sellerex.id

import java.text.Collator

internal class CollatorProvider constructor(
        private val configuration: IdConfiguration
) : () -> Collator {
    override fun invoke(): Collator {
        val collator = Collator.getInstance(configuration.locale)
        // Secondary strength treats accents as different but ignores case, so "a" equals "A" while
        // "a" and "á" differ.
        collator.strength = Collator.SECONDARY
        return collator
    }
}
