package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.R

/**
 * The head fragment of mobile landscape, where the head is a side panel next to the body. A
 * body with tabs binds its pager here, and a tab asked for before the body exists is kept in
 * pendingTabIndex. The companion holds the default offsets of the entries.
 */
class HeadLandscapeFragment : BaseFragment() {

    /** The tab the body should show when it starts; cleared once applied. */
    var pendingTabIndex: Int? = null

    private var pager: ViewPager? = null
    private var selectedPage = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_landscape_head, container, false)
    }

    fun bindPager(pager: ViewPager?) {
        this.pager = pager
    }

    fun onPageSelected(position: Int) {
        selectedPage = position
    }

    companion object {
        /** The head width in mobile landscape: 45% of the width between the insets. */
        fun headWidth(width: Int, left: Int, right: Int): Int = BackStack.Entry.clampOffset(width, left, right)

        /** The side panel width: none by default. */
        fun sidePanelWidth(width: Int, left: Int, right: Int): Int = 0

        fun defaultOffset(width: Int, left: Int, right: Int): Int = headWidth(width, left, right)

        fun defaultBottomOffset(width: Int, left: Int, right: Int): Int = 0
    }
}
