/*
 * Points a MessagesFragment at the list inside a newly shown page. Scroll listeners are cleared
 * from the old list, and the page's first direct RecyclerView child is stored.
 * attachScrollListeners then runs, and the stored list is null when there is no such child.
 */
package com.sellerex.id.ui.messages

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

internal class ReloadRecyclerLambda(private val fragment: MessagesFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        fragment.recyclerView?.clearOnScrollListeners()

        // The page's first RecyclerView child becomes the fragment's tracked list
        val recyclerView = (view as? ViewGroup)?.let { group ->
            (0 until group.childCount)
                .mapNotNull { group.getChildAt(it) }
                .firstOrNull { it is RecyclerView }
        }

        fragment.recyclerView = recyclerView as? RecyclerView
        fragment.attachScrollListeners()
    }
}
