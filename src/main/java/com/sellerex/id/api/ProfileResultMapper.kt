/*
 * Turns a response whose keys are scids into one outcome per key. Each value is unwrapped with
 * SocialApi.handleResponseData and parsed as an IdPublicProfile. The LinkedHashMap keeps the order
 * in which the keys were iterated.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.util.Either
import org.json.JSONObject

internal class ProfileResultMapper(private val socialApi: SocialApi) : Function1<JSONObject, Map<String, Either<IdPublicProfile, Exception>>> {
    override fun invoke(data: JSONObject): Map<String, Either<IdPublicProfile, Exception>> {
        val result = LinkedHashMap<String, Either<IdPublicProfile, Exception>>()
        data.keys().asSequence().forEach { scid ->
            result[scid] = try {
                val response = data.getJSONObject(scid)
                val profileData = socialApi.handleResponseData(response)
                Either.Left(IdPublicProfile(profileData))
            } catch (t: Exception) {
                Either.Right(t)
            }
        }
        return result
    }
}
