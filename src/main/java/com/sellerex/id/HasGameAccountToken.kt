/*
 * Reports whether the configuration holds a non-empty game account token.
 */
package com.sellerex.id

internal class HasGameAccountToken constructor(
        private val configuration: IdConfiguration
) : () -> Boolean {
    override fun invoke(): Boolean {
        return configuration.getGameAccountToken().isNotEmpty()
    }
}
