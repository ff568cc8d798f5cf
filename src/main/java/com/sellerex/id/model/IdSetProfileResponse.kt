/*
 * Holds a profile together with a list of warning strings.
 */
package com.sellerex.id.model

data class IdSetProfileResponse(
    val profile: IdProfile,
    val warnings: List<String>
)
