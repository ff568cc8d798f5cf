/*
 * Changes the list's top padding without losing the scroll position, by saving the layout
 * manager's state before the change and restoring it afterwards.
 */
package com.sellerex.id.ui.messages

import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.util.topPadding

internal class RestoreScrollStateRunnable(private val list: RecyclerView, private val offset: Int) : Runnable {
	override fun run() {
		val scrollState = list.layoutManager?.onSaveInstanceState()
		list.topPadding = offset
		list.layoutManager?.onRestoreInstanceState(scrollState)
	}
}
