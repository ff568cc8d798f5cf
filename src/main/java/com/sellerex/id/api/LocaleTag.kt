package com.sellerex.id.api

import java.util.Locale

/**
 * Formats locale as a language tag - only uses {language}-{country} section, leaving out empty parts
 * All other Locale properties are ignored
 *
 * @param locale Locale to format
 * @return Formatted locale as {language}-{country}
 *
 */
internal fun formatLocale(locale: Locale) = listOf(locale.language, locale.country).filter { it.isNotEmpty() }.joinToString("-")
