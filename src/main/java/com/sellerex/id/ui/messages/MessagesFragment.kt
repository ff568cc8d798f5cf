package com.sellerex.id.ui.messages

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.R
import com.sellerex.id.ui.LoggedInBackEntry
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.binding.setTextKeyWithReplacements
import com.sellerex.id.util.SectionTitleSource

/**
 * The messages screen: a pager of message pages under a toolbar. Its one page is FriendsFragment
 * (received donations and friend requests). The toolbar follows the list of the page shown.
 */
internal class MessagesFragment : BaseFragment() {

    /** The list of the page shown; ReloadRecyclerLambda swaps it when the page changes. */
    public override var recyclerView: RecyclerView? = null

    override val toolbar: View?
        get() = view?.findViewById(R.id.toolbar_container)

    class PagesAdapter(fragment: Fragment) :
        FragmentPagerAdapter(fragment.childFragmentManager, FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT), SectionTitleSource {

        override fun getCount() = 1

        override fun getItem(position: Int): Fragment = FriendsFragment()

        override fun getTitleKey(sectionIndex: Int) = "account_messages_friends_tab"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_messages, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val pager = view.findViewById<ViewPager>(R.id.messages_pager)
        val pages = PagesAdapter(this)
        pager.adapter = pages
        view.findViewById<TextView>(R.id.toolbar_title)
            .setTextKeyWithReplacements(TitleKeyFunction(pages)(pager.currentItem))

        // Once a page's view is laid out, its list becomes the one the toolbar follows.
        val reloadRecycler = ReloadRecyclerLambda(this)
        pager.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            pager.getChildAt(pager.currentItem)?.let { page ->
                if ((page as? ViewGroup)?.findViewById<RecyclerView>(R.id.messagesList) != recyclerView) {
                    reloadRecycler(page)
                }
            }
        }
        super.onViewCreated(view, savedInstanceState)
    }

    class BackStackEntry() : LoggedInBackEntry() {
        constructor(parcel: Parcel) : this()

        override fun bodyFragmentClass(): Class<out BaseFragment> = MessagesFragment::class.java

        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel) = BackStackEntry(parcel)
            override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
        }
    }
}
