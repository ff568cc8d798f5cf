/*
 * Turns shop data into donation rows for the fragment. On success, the received donations are
 * wrapped as DonationRow and sorted with DonationRowComparator. An error is passed through
 * unchanged.
 */
package com.sellerex.id.ui.messages

import com.sellerex.id.util.Either
import com.sellerex.id.util.donation.ShopData

internal class DonationRowsMapper(private val fragment: FriendsFragment) : Function1<ShopData?, Unit> {
	override fun invoke(data: ShopData?) {
		// If the data or its shopItems is null, the fragment is given a null result rather than an
		// empty list.
		FriendsFragment.setDonationsResult(fragment, data?.shopItems?.let { shop ->
			when (shop) {
				is Either.Left -> Either.Left(shop.value.donationsReceived.map { freeDonation -> DonationRow(freeDonation) }.sortedWith(DonationRowComparator()))
				is Either.Right -> Either.Right(shop.value)
			}
		})
	}
}
