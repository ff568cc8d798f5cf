package com.sellerex.id.util

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.sellerex.id.SupercellId
import java.util.Locale

/**
 * Phone number helpers on libphonenumber: the regions it knows, and numbers in E.164 form for the
 * server and in international form for the player.
 */
object CountryCodes {
    fun regionCodes(): List<String> = PhoneNumberUtil.getInstance().supportedRegions.sorted()

    /** The player's region from the configuration, else the device's, if libphonenumber knows it. */
    fun defaultRegion(): String =
        (SupercellId.currentRegion ?: Locale.getDefault().country).uppercase().takeIf { it in PhoneNumberUtil.getInstance().supportedRegions } ?: "US"

    fun callingCode(regionCode: String): Int = PhoneNumberUtil.getInstance().getCountryCodeForRegion(regionCode)

    /** The number typed for the region in E.164 form, or null when it is no valid number. */
    fun toE164(number: String, regionCode: String): String? {
        val util = PhoneNumberUtil.getInstance()
        return try {
            util.parse(number, regionCode).takeIf { util.isValidNumber(it) }?.let { util.format(it, PhoneNumberUtil.PhoneNumberFormat.E164) }
        } catch (e: NumberParseException) {
            null
        }
    }

    /** An E.164 number in international form; a number that does not parse is shown as it is. */
    fun format(phone: String): String {
        val util = PhoneNumberUtil.getInstance()
        return try {
            util.format(util.parse(phone, null), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
        } catch (e: NumberParseException) {
            phone
        }
    }
}
