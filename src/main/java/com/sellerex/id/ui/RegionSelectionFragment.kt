/*
 * A dialog fragment that lets the player pick a region from a list with a search field and a
 * cancel button. The sorted regions load asynchronously and are wrapped in RegionData. RegionData
 * filters them by query and flattens the sections into rows, recording where each section starts,
 * and it notifies the adapter when done. RegionAdapter reads its rows from regionData; region rows
 * get click listeners and headers do not. Closing goes through dismissFragment, which slides the
 * layout out and dismisses the dialog when the animation ends.
 */
package com.sellerex.id.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.ui.binding.setHintKey
import com.sellerex.id.ui.binding.setTextKeyWithCallback
import com.sellerex.id.util.Region
import com.sellerex.id.util.async
import com.sellerex.id.util.successUiWith

/**
 * Picks the country or region of a phone number: a searchable list in sections by name, with the
 * current region on top. The pick goes to the parent fragment's Listener.
 */
class RegionSelectionFragment : DialogFragment() {
    /**
     * getListener looks for this on the parent fragment first and then on the target fragment.
     */
    interface Listener {
        fun onRegionSelected(code: String)
    }

    /**
     * Only RegionItem and SelectedRegionItem use the row layout and get a click listener. The
     * other two kinds are drawn with the header layout.
     */
    sealed class ListItem {
        data class CurrentLocationItem(val title: String) : ListItem()
        data class SelectedRegionItem(val region: Region) : ListItem()
        data class SectionHeaderItem(val title: String) : ListItem()
        data class RegionItem(val region: Region) : ListItem()
    }

    /**
     * All regions, those matching the query, and the rows shown for them: each section's header
     * followed by its regions.
     */
    class RegionData(private val allRegions: List<Region>, private val selectedCode: String?, private val onChanged: () -> Unit) {
        /**
         * Only refresh reads the query, so setting it does nothing until refresh is called.
         */
        var query: String? = null
        /**
         * Holds all regions until the first refresh, and after that the regions matching the
         * query.
         */
        var regions: List<Region> = allRegions
            private set
        private var items: List<ListItem> = emptyList()
        /**
         * The positions in items where a section header sits.
         */
        private var sectionStarts: Set<Int> = emptySet()

        /**
         * Stays 0 until the first refresh has built items.
         */
        val size: Int
            get() = items.size

        /**
         * Returns null for a position outside the current rows.
         */
        fun item(position: Int): ListItem? = items.getOrNull(position)

        fun isSectionStart(position: Int): Boolean = position in sectionStarts

        @Suppress("UNCHECKED_CAST")
        fun refresh() {
            // A null or blank query keeps every region.
            val search = query?.trim().orEmpty()
            regions = if (search.isEmpty()) allRegions else allRegions.filter {
                // A region matches by name, ignoring case, or by its calling code with a plus
                // sign. The query "4" matches both +49 and +44, and "+49" matches only +49.
                it.name.contains(search, ignoreCase = true) || "+${it.callingCode}".contains(search)
            }
            // The cast is unchecked, so an element of another type fails with ClassCastException
            // only when it is destructured below.
            val sections = RegionSectionsProvider(this, selectedCode).invoke() as List<Pair<ListItem, List<ListItem>>>
            val newItems = mutableListOf<ListItem>()
            val starts = mutableSetOf<Int>()
            // Each header's index is recorded before the header is added. Sections (H1, [a, b])
            // and (H2, [c]) give the rows H1, a, b, H2, c and the starts {0, 3}.
            sections.forEach { (header, rows) ->
                starts.add(newItems.size)
                newItems.add(header)
                newItems.addAll(rows)
            }
            items = newItems
            sectionStarts = starts
            // In onViewCreated, onChanged is wired to notifyDataSetChanged, so the list redraws
            // after each refresh.
            onChanged()
        }
    }

    /**
     * The holder keeps the fragment so its click listener can reach it.
     */
    class RegionRowHolder(view: View, val fragment: RegionSelectionFragment) : RecyclerView.ViewHolder(view)

    private class RegionAdapter(private val fragment: RegionSelectionFragment) : RecyclerView.Adapter<RegionRowHolder>() {
        /**
         * The list shows no rows until the load has set regionData.
         */
        override fun getItemCount(): Int = fragment.regionData?.size ?: 0

        /**
         * The view type is the layout resource id itself, so onCreateViewHolder inflates viewType
         * directly. A null item gets the header layout.
         */
        override fun getItemViewType(position: Int): Int = when (fragment.regionData?.item(position)) {
            is ListItem.RegionItem, is ListItem.SelectedRegionItem -> R.layout.region_selection_row
            else -> R.layout.region_selection_header
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegionRowHolder {
            val holder = RegionRowHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false), fragment)
            // Only region rows are clickable, and headers get no listener.
            if (viewType == R.layout.region_selection_row) {
                holder.itemView.setOnClickListener(RegionItemClickListener(holder))
            }
            return holder
        }

        override fun onBindViewHolder(holder: RegionRowHolder, position: Int) {
            val item = fragment.regionData?.item(position)
            // The region comes from either row kind, and it is null for headers.
            val region = (item as? ListItem.RegionItem)?.region ?: (item as? ListItem.SelectedRegionItem)?.region
            if (region != null) {
                holder.itemView.findViewById<TextView>(R.id.regionName).text = region.name
                holder.itemView.findViewById<TextView>(R.id.regionCallingCode).text = "+${region.callingCode}"
            } else {
                // Headers show the section title or the current-location title, and any other item
                // gets null text.
                holder.itemView.findViewById<TextView>(R.id.sectionTitle).text = when (item) {
                    is ListItem.SectionHeaderItem -> item.title
                    is ListItem.CurrentLocationItem -> item.title
                    else -> null
                }
            }
        }
    }

    /**
     * Null until the async load completes in onViewCreated.
     */
    var regionData: RegionData? = null
        private set

    /**
     * Returns null when neither the parent nor the target fragment implements Listener.
     */
    fun getListener(): Listener? = (parentFragment ?: targetFragment) as? Listener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        SearchDialog(this, requireContext(), android.R.style.Theme_Translucent_NoTitleBar)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_region_selection, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layout = view.findViewById<LinearLayout>(R.id.regionSelectionLayout)
        val list = view.findViewById<RecyclerView>(R.id.regionList)
        val adapter = RegionAdapter(this)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // The list fades in once the regions are loaded.
        list.alpha = 0f

        view.findViewById<TextView>(R.id.cancelButton).apply {
            setTextKeyWithCallback("cancel_btn")
            setOnClickListener(CancelClickListener(this@RegionSelectionFragment))
        }
        view.findViewById<EditText>(R.id.searchField).apply {
            setHintKey("region_search_hint")
            addTextChangedListener(SearchTextWatcher(this@RegionSelectionFragment))
            onFocusChangeListener = FocusLostListener(this@RegionSelectionFragment)
        }

        layout.alpha = 0f
        // The slide-in is posted to the layout's message queue, so it runs after onViewCreated has
        // returned.
        layout.post { SlideInLayoutAction(layout, this).invoke() }

        // The selected code comes from newInstance and may be null.
        val selectedCode = arguments?.getString("regionCode")
        // The block receives the fragment and the loaded regions. regionData is set before refresh
        // so the adapter already sees the data when onChanged fires, and the list fades in only
        // after its rows exist.
        @Suppress("UNCHECKED_CAST")
        async(SortedRegionsProvider).successUiWith(this) { fragment, regions ->
            val data = RegionData(regions as List<Region>, selectedCode) { adapter.notifyDataSetChanged() }
            fragment.regionData = data
            // The scroll listener receives the same RegionData, which it can use for the
            // position-to-section lookups.
            list.addOnScrollListener(SectionHeaderScrollListener(view.findViewById(R.id.sectionHeader), data))
            data.refresh()
            FadeInViewAction(list, fragment).invoke()
        }
    }

    /**
     * Clears the search field's focus and hides the soft keyboard, if the view and activity are
     * present.
     */
    fun clearFocus() {
        view?.findViewById<EditText>(R.id.searchField)?.clearFocus()
        activity?.hideKeyboard()
    }

    fun resetSearch() {
        view?.findViewById<EditText>(R.id.searchField)?.setText("")
    }

    /**
     * A plain findViewById on the current view, returning null once the view is gone.
     */
    fun findCachedView(id: Int): View? = view?.findViewById(id)

    /** Slides the list out, then dismisses. */
    fun dismissFragment() {
        clearFocus()
        val layout = view?.findViewById<LinearLayout>(R.id.regionSelectionLayout)
        // Without a view there is nothing to animate, so the dialog is dismissed at once. State
        // loss is allowed, so this also works after the state has been saved.
        if (layout == null) {
            dismissAllowingStateLoss()
            return
        }
        // The listener is set before the slide-out starts, so the dismissal happens when that
        // animation ends.
        layout.animate().setListener(DismissOnAnimationEnd(this))
        SlideOutLayoutAction(layout, this).invoke()
    }

    companion object {
        /**
         * The region code, which may be null, is stored under "regionCode", and onViewCreated
         * reads it back from there.
         */
        fun newInstance(regionCode: String?): RegionSelectionFragment = RegionSelectionFragment().apply {
            arguments = Bundle().apply { putString("regionCode", regionCode) }
        }
    }
}
