/*
 * Turns a JSON reply holding two nested objects, "scids" and "appAccounts", into a pair of maps
 * keyed by each object's entry names. Every entry is run through BaseApiClient.handleResponse, and
 * the entry's value records either Left(true) or the exception that call threw. The constructor's
 * SocialApi owner is never read by the mapping itself.
 */
package com.sellerex.id.api

import com.sellerex.id.util.Either
import org.json.JSONObject

internal class AccountLookupMapper(private val owner: SocialApi) :
    (JSONObject) -> Pair<Map<String, Either<Boolean, Exception>>, Map<String, Either<Boolean, Exception>>> {

    override fun invoke(data: JSONObject): Pair<Map<String, Either<Boolean, Exception>>, Map<String, Either<Boolean, Exception>>> {
        return parseAccountLookups(data)
    }

    // Maps every key of "scids" and "appAccounts" to whether its response passed the check.
    private fun parseAccountLookups(data: JSONObject): Pair<Map<String, Either<Boolean, Exception>>, Map<String, Either<Boolean, Exception>>> {
        // optJSONObject returns null when "scids" is absent or not an object, so the ?. chain
        // falls through to emptyMap() instead of throwing.
        val scidsObj = data.optJSONObject("scids")
        val scids = scidsObj?.keys()?.asSequence()?.associateWith<String, Either<Boolean, Exception>> { key ->
            try {
                // A failure in one entry is caught and stored as Right, so the other keys are
                // still mapped; getJSONObject throwing on a non-object entry also lands in the
                // catch.
                BaseApiClient.handleResponse(scidsObj.getJSONObject(key))
                Either.Left(true)
            } catch (e: Exception) {
                Either.Right(e)
            }
        } ?: emptyMap()

        val appAccountsObj = data.optJSONObject("appAccounts")
        // Same handling as scids, for example {"appAccounts":{"a":{ok},"b":{bad}}} gives
        // {a=Left(true), b=Right(e)}.
        val appAccounts = appAccountsObj?.keys()?.asSequence()?.associateWith<String, Either<Boolean, Exception>> { key ->
            try {
                BaseApiClient.handleResponse(appAccountsObj.getJSONObject(key))
                Either.Left(true)
            } catch (e: Exception) {
                Either.Right(e)
            }
        } ?: emptyMap()

        // First holds the scids results and second the appAccounts results; a reply with neither
        // key yields two empty maps.
        return scids to appAccounts
    }

}
