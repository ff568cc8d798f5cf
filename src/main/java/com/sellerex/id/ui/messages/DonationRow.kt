package com.sellerex.id.ui.messages

import com.sellerex.id.R
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.model.TransferState
import com.sellerex.id.util.Row
import java.util.Date

/**
 * A received donation on the messages page. It uses the same row layout as a friend request.
 */
internal data class DonationRow(val donation: IdShopItem) : Row {
    private val received: TransferState.DonationReceived?
        get() = donation.status as? TransferState.DonationReceived

    /** The sender's name, null when the donation does not say. */
    val name: String?
        get() = received?.name

    /** When the donation was sent. */
    val status: Date?
        get() = received?.timestamp

    override val viewType: Int
        get() = R.layout.fragment_messages_list_item_message

    fun sortKey(): Date? = status

    override fun isSameItem(other: Row) = other is DonationRow && other.donation.id == donation.id

    override fun isSameContent(other: Row) = other is DonationRow && other.donation == donation
}
