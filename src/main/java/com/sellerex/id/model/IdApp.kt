/*
 * Identifies an app by game and environment. Equality compares both fields and also requires the
 * exact same runtime class.
 */
package com.sellerex.id.model

data class IdApp(
    val game: String,
    val environment: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as IdApp

        if (game != other.game) return false
        return environment == other.environment
    }

    companion object
}
