/*
 * Parses shop items from JSON, each holding ids, a type, application names and a transfer state.
 * The constructor treats every field as required and delegates to parseType, parseApplications and
 * parseStatus. parseList applies it to each array element and skips any element that throws.
 * isAvailable and getClaimToken then inspect the parsed status.
 */
package com.sellerex.id.model

import org.json.JSONArray
import org.json.JSONObject
import java.util.Date
import java.util.Locale

data class IdShopItem private constructor(
    val id: String,
    val productId: String,
    val type: ShopItemType,
    val applications: List<String>,
    val status: TransferState
) {

    constructor(jsonObject: JSONObject) : this(
        jsonObject.getString("id"),
        jsonObject.getString("productId"),
        parseType(jsonObject.getString("type")),
        parseApplications(jsonObject.getJSONArray("applications")),
        parseStatus(jsonObject.getJSONObject("status"))
    )

    /**
     * Each value is compared against the upper-cased "type" string.
     */
    enum class ShopItemType(val value: String) {
        SEASON_PASS("SEASON_PASS"),
        // fallback for unrecognised types
        UNKNOWN("")
    }

    /**
     * True only for the AvailableState phase; every other phase, including completed receipt,
     * reads as unavailable.
     */
    fun isAvailable(): Boolean {
        return status == TransferState.AvailableState
    }

    /**
     * Null for every state except ClaimInProgress.
     */
    fun getClaimToken(): String? {
        return (status as? TransferState.ClaimInProgress)?.claimToken
    }

    override fun toString(): String {
        return "IdShopItem(id=$id, productId=$productId, type=$type, applications=$applications, status=$status)"
    }

    companion object {
        /**
         * Never throws: "season_pass" becomes SEASON_PASS, and any other text, including empty,
         * becomes UNKNOWN.
         */
        private fun parseType(value: String): ShopItemType {
            val enumValue = value.toUpperCase(Locale.ENGLISH)
            return if (enumValue == ShopItemType.SEASON_PASS.value) {
                ShopItemType.SEASON_PASS
            } else {
                ShopItemType.UNKNOWN
            }
        }

        private fun parseApplications(array: JSONArray): List<String> {
            val list = ArrayList<String>()

            for (i in 0 until array.length()) {
                val element = array.getString(i)
                if (element != null) {
                    list.add(element)
                }
            }

            return list
        }

        private fun parseStatus(jsonObject: JSONObject): TransferState {
            // The phase sits under a nested "status" key inside the status object.
            val status = jsonObject.getString("status")

            // valueOf throws IllegalArgumentException for an unrecognised phase, which is not a
            // JSONException; parseList's catch of Exception drops such items.
            val phase = TransferState.TransferPhase
                .valueOf(status.toUpperCase(Locale.ENGLISH))
            return when (phase) {
                TransferState.TransferPhase.AVAILABLE ->
                    TransferState.AvailableState
                TransferState.TransferPhase.RECEIVE_COMPLETE ->
                    TransferState.ReceiveCompleteState
                // Each phase reads only its own keys, and they are required; for example,
                // DONATE_PENDING fails without "receiverAccountId".
                TransferState.TransferPhase.DONATE_PENDING -> {
                    val receiverId = jsonObject.getString("receiverAccountId")
                    TransferState.DonationSent(receiverId)
                }
                TransferState.TransferPhase.RECEIVE_PENDING -> {
                    val donatorId = jsonObject.getString("donatorAccountId")
                    // The donator name and avatar are optional and become null when missing or not
                    // strings.
                    val donatorName = jsonObject.opt("donatorProfileName") as? String
                    val donatorAvatarImage =
                        jsonObject.opt("donatorProfileAvatarImage") as? String
                    // The timestamp is taken as epoch milliseconds.
                    val timestamp = Date(jsonObject.getLong("timestamp"))
                    TransferState.DonationReceived(
                        donatorId,
                        donatorName,
                        donatorAvatarImage,
                        timestamp
                    )
                }
                // The claim token stored here is what getClaimToken returns.
                TransferState.TransferPhase.CLAIM_IN_PROGRESS -> {
                    TransferState.ClaimInProgress(jsonObject.getString("claimToken"))
                }
            }
        }

        /**
         * The catch here covers any Exception, so a bad phase, a wrong type or a missing key each
         * skip just that item.
         */
        fun parseList(data: JSONArray): List<IdShopItem> {
            return mutableListOf<IdShopItem?>().apply {
                for (i in 0 until data.length()) {
                    add(
                        try {
                            data.optJSONObject(i)?.let {
                                IdShopItem(it)
                            }
                        } catch (e: Exception) {
                            // robustness - skip items that don't parse
                            e.localizedMessage
                            null
                        }
                    )
                }
            }.filterNotNull()
        }
    }
}
