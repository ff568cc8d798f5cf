/*
 * Checks whether a string parses as a java.net.URL.
 */
package com.sellerex.id.ui.profile_v1

import java.net.MalformedURLException
import java.net.URL

object UrlValidator {
    /**
     * The URL constructor throws MalformedURLException for a missing or unknown protocol, so a
     * bare host name with no scheme returns false. Reachability is never checked.
     */
    fun isValidUrl(url: String): Boolean {
        return try {
            URL(url)
            true
        } catch (e: MalformedURLException) {
            false
        }
    }
}
