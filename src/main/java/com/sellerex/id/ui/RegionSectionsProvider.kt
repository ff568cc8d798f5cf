/*
 * Builds the sectioned content of the region list as a list of pairs, each a header item and its
 * rows.
 */
package com.sellerex.id.ui

import com.sellerex.id.SupercellId
import com.sellerex.id.util.Region

class RegionSectionsProvider(private val owner: RegionSelectionFragment.RegionData, private val query: String?) : Function0<Any> {
    override fun invoke(): Any {
        // A null query, or one matching no region code, leaves out the current location section.
        val selectedRegion = if (query != null) {
            owner.regions.firstOrNull { it.code == query }
        } else null
        // When a region's code equals the query, a leading pair holds the localized current
        // location header and that region as its single row.
        val currentRegion = if (selectedRegion != null) listOf(RegionSelectionFragment.ListItem.CurrentLocationItem(SupercellId.sharedServices.localization.getLocalizedString("region_selection_current_location")) to listOf(RegionSelectionFragment.ListItem.SelectedRegionItem(selectedRegion))) else emptyList()
        // groupBy keeps first-appearance order, so if sectionTitle gives A, B, B for Austria,
        // Belgium, Brazil, the result is A with Austria, then B with Belgium and Brazil.
        return currentRegion + owner.regions.groupBy { it.sectionTitle() }.map { RegionSelectionFragment.ListItem.SectionHeaderItem(it.key) to it.value.map { region -> RegionSelectionFragment.ListItem.RegionItem(region) } }
    }
}
