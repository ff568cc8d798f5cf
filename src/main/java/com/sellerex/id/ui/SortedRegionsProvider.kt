/*
 * Builds every known region once: display name in the configured locale, region code and phone
 * calling code from libphonenumber.
 */
package com.sellerex.id.ui

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.sellerex.id.SupercellId
import com.sellerex.id.util.CountryCodes
import com.sellerex.id.util.Region
import java.util.Locale

object SortedRegionsProvider : Function0<Any> {
    /**
     * The result is sorted with the configured collator by display name, so the order follows the
     * user's locale, not the codes.
     */
    override fun invoke(): Any = CountryCodes.regionCodes().map { code ->
        val countryName = Locale("", code).getDisplayCountry(SupercellId.sharedServices.config.locale)
        Region(countryName, code, PhoneNumberUtil.getInstance().getCountryCodeForRegion(code))
    }.sortedWith(RegionNameComparator<Region>(SupercellId.sharedServices.config.collator))
}
