/*
 * Diffs the given rows against no rows and returns null as the new list; RowsUpdateCallback treats
 * that null as the loading state.
 */
package com.sellerex.id.ui.profile

import androidx.recyclerview.widget.DiffUtil
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowDiffCallback
import com.sellerex.id.util.RowDiffUtilResult

internal class RowsDiffComputer(private val rows: List<Row>?) : Function0<RowDiffUtilResult> {

    override fun invoke(): RowDiffUtilResult {
        // Both the old list and the new null are stored, so the result can only be applied while
        // the fragment still holds these rows.
        return RowDiffUtilResult(this.rows, null, DiffUtil.calculateDiff(RowDiffCallback.create(this.rows, null)))
    }
}
