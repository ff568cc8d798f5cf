package com.sellerex.id.util

import android.util.Base64
import org.json.JSONObject

/**
 * Object that provides JWT decoding functionality for extracting claims
 */
internal object JwtDecoder {
    
    /**
     * Decodes the JWT payload, or returns null if it can't be read
     */
    @JvmStatic
    fun decodeJwtPayload(jwtToken: String): JSONObject? {
        // Malformed Base64 or JSON is caught and reported as null.
        return try {
            val parts = jwtToken.split(".")
            // A token without a dot has no payload part. The signature is never checked.
            if (parts.size < 2) return null
            
            val payload = parts[1]
            val decodedBytes = Base64.decode(payload, Base64.URL_SAFE)
            val payloadJson = String(decodedBytes)
            JSONObject(payloadJson)
        } catch (e: Exception) {
            null
        }
    }
}
