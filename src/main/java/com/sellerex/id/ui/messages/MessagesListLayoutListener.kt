/*
 * Keeps the messages list's top padding equal to the changed view's height plus scrollOffset, and
 * checks it again after each layout change.
 */
package com.sellerex.id.ui.messages

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.util.topPadding

internal class MessagesListLayoutListener(private val fragment: FriendsFragment, val scrollOffset: Int) : View.OnLayoutChangeListener {
	override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
		// Returns early when the fragment has no view yet or the list is not found.
		val list = fragment.view?.findViewById<RecyclerView>(R.id.messagesList) ?: return
		with(v.height + scrollOffset) {
			if (this != list.topPadding) {
				// Posted so the padding changes after the current layout pass rather than inside
				// it.
				list.post(RestoreScrollStateRunnable(list, this))
			}
		}
	}
}
