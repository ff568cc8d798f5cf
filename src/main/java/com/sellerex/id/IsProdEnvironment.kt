/*
 * True only when the configured environment string is exactly "prod", compared case-sensitively.
 */
package com.sellerex.id

internal class IsProdEnvironment constructor(
        private val configuration: IdConfiguration
): () -> Boolean {
    override fun invoke(): Boolean {
        return configuration.environment == "prod"
    }
}
