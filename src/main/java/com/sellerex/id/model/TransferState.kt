/*
 * Models the states of a transfer as a closed set: two singletons carry no data, while the sent,
 * received and claim states carry the scid, sender details, time or token they need.
 */
package com.sellerex.id.model

import java.util.Date

sealed class TransferState {

    object AvailableState : TransferState()
    object ReceiveCompleteState : TransferState()
    data class DonationSent(val toScid: String) : TransferState()
    data class DonationReceived(val fromScid: String, val name: String?, val avatarImage: String?,
            val timestamp: Date) : TransferState()
    data class ClaimInProgress(val claimToken: String) : TransferState()

    internal enum class TransferPhase {
        AVAILABLE, RECEIVE_COMPLETE, DONATE_PENDING, RECEIVE_PENDING, CLAIM_IN_PROGRESS
    }


    companion object {

    }
}
