/*
 * Maps the configured language code to a Locale.
 */
package com.sellerex.id

import java.util.Locale

internal class LocaleResolver constructor(
        private val configuration: IdConfiguration
) : () -> Locale {
    override fun invoke(): Locale {
        // The code is lowercased with English rules first, so "KR" becomes "kr" and maps to
        // Korean, while a code with no special case, such as "de", goes straight to
        // Locale(language).
        return when (val language = configuration.language.toLowerCase(Locale.ENGLISH)) {
            "kr" -> Locale.KOREAN
            "jp" -> Locale.JAPANESE
            "cn" -> Locale.SIMPLIFIED_CHINESE
            "cnt" -> Locale.TRADITIONAL_CHINESE
            else -> Locale(language)
        }
    }
}
