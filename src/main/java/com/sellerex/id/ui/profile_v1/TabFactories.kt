package com.sellerex.id.ui.profile_v1

import androidx.fragment.app.Fragment
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment

/**
 * First tab of ProfileV1Fragment (the ID icon): the saved accounts, to switch to, forget or log in
 * with another ID.
 */
internal fun FirstTabFactory(): Fragment = ProfileSelectorFragment()

/**
 * Second tab of ProfileV1Fragment (the gear icon): the settings, the same screen SettingsFragment
 * shows.
 */
internal fun SecondTabFactory(): Fragment = ProfileSettingsFragment()
