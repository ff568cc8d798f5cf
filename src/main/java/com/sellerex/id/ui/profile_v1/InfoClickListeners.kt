package com.sellerex.id.ui.profile_v1

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.openUrl
import com.sellerex.id.ui.tutorial.TutorialFragment

/**
 * Info rows of the settings screen. Each logs its click, then opens the page whose address is the
 * remotely served text of its key; an address that is not a valid URL opens nothing.
 */
internal open class InfoLinkListener(
        private val settings: ProfileSettingsFragment,
        private val label: String,
        private val urlKey: String
) : View.OnClickListener {
    override fun onClick(v: View) {
        SupercellId.sharedServices.analytics.trackEvent("Settings", "click", label)
        SupercellId.sharedServices.localization.loadLocalizedString(urlKey) { url ->
            if (UrlValidator.isValidUrl(url)) settings.mainActivity()?.openUrl(url)
        }
    }
}

internal class SupercellIdInfoListener(settings: ProfileSettingsFragment) :
        InfoLinkListener(settings, "Supercell ID", "settings_supercell_id_url")

internal class FaqInfoListener(settings: ProfileSettingsFragment) :
        InfoLinkListener(settings, "FAQ", "settings_faq_url")

internal class TermsOfServiceListener(settings: ProfileSettingsFragment) :
        InfoLinkListener(settings, "Terms of Service", "settings_terms_of_service_url")

internal class PrivacyPolicyListener(settings: ProfileSettingsFragment) :
        InfoLinkListener(settings, "Privacy Policy", "settings_privacy_policy_url")

/**
 * Shows the tutorial on top of the settings.
 */
internal class TutorialInfoListener(private val settings: ProfileSettingsFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Tutorial")
        settings.mainActivity()?.pushEntry(TutorialFragment.BackStackEntry(false))
    }
}
