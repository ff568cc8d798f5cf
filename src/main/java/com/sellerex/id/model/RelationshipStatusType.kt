package com.sellerex.id.model

/**
 * The relationship kinds as the server names them (upper-cased), each with the
 * IdRelationshipStatus class that stands for it.
 */
internal enum class RelationshipStatusType(val klass: Class<out IdRelationshipStatus>) {
    STRANGER(IdRelationshipStatus.Strangers::class.java),
    REQUEST_SENT(IdRelationshipStatus.Acquaintance.RequestSent::class.java),
    REQUEST_RECEIVED(IdRelationshipStatus.Acquaintance.RequestReceived::class.java),
    FRIEND(IdRelationshipStatus.Acquaintance.Friends::class.java)
}
