/*
 * Applies a computed row diff to the friends fragment on delivery. The result is used only if the
 * fragment still holds the exact list the diff started from; otherwise it is stale and dropped. It
 * then swaps the list, toggles the list and progress bar, and pushes the diff into the adapter.
 */
package com.sellerex.id.ui.profile

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.util.RowDiffUtilResult

internal class RowsUpdateCallback(
        private val fragment: FriendsFragment
) : Function1<RowDiffUtilResult, Unit> {

    override fun invoke(value: RowDiffUtilResult) {
        // Reference equality: a newer update that already replaced friends makes this result
        // ignored, so diffs are never applied to the wrong base.
        if (this.fragment.friends === value.oldRows) {
            this.fragment.friends = value.newRows

            // Null rows mean data is loading: hide the list and show the spinner.
            if (this.fragment.friends == null) {
                this.fragment.view?.findViewById<RecyclerView>(R.id.friendsList)?.visibility =
                        View.INVISIBLE
                this.fragment.view?.findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
            } else {
                this.fragment.view?.findViewById<RecyclerView>(R.id.friendsList)?.visibility =
                        View.VISIBLE
                this.fragment.view?.findViewById<View>(R.id.progressBar)?.visibility =
                        View.INVISIBLE
            }
            (this.fragment.view
                    ?.findViewById<RecyclerView>(R.id.friendsList)?.adapter as? FriendsFragment.FriendsAdapter)?.let {
                // Rows are replaced before the diff is dispatched, so the adapter reads the new
                // list when notified; null becomes an empty list.
                it.rows = this.fragment.friends.orEmpty()
                value.result.dispatchUpdatesTo(it)
            }
        }
    }
}
