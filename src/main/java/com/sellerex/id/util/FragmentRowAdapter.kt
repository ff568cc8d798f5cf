/*
 * Diffs new rows against the current ones in an async block given to AsyncDiffer, applies the
 * result on success, or shows an error dialog through the fragment's main activity if there is
 * one.
 */
package com.sellerex.id.util

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import com.sellerex.id.ui.mainActivity

open class FragmentRowAdapter<F : Fragment>(
    val fragment: F,
    data: List<Row>
) : RowAdapter(data) {
    private val differ: AsyncDiffer<RowDiffUtilResult> = AsyncDiffer(
        handleResult = {
            updateData(it)
        },
        handleError = {
            fragment.mainActivity()?.showErrorDialog(it)
        }
    )

    fun submitRows(newRows: List<Row>?) {
        val oldRows = rows
        differ.submit(async {
            val rowsDiff = DiffUtil.calculateDiff(RowDiffCallback.create(oldRows, newRows))
            RowDiffUtilResult(
                oldRows = oldRows,
                newRows = newRows,
                result = rowsDiff
            )
        })
    }

    private fun updateData(result: RowDiffUtilResult) {
        // A diff built from rows that have since changed is dropped, and null new rows become an
        // empty list.
        if (rows == result.oldRows) {
            rows = result.newRows ?: emptyList()
            result.result.dispatchUpdatesTo(this)
        }
    }
}
