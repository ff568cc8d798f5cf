/*
 * Computes a DiffUtil result that replaces the current rows with a single ErrorRow for the given
 * error. The old list, the new list and the diff are returned together, so a consumer can check
 * which list the diff was computed against before applying it.
 */
package com.sellerex.id.ui.profile

import androidx.recyclerview.widget.DiffUtil
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowDiffCallback
import com.sellerex.id.util.RowDiffUtilResult

internal class ErrorDiffComputer(
        private val error: NormalizedError,
        private val oldRows: List<Row>?
) : Function0<RowDiffUtilResult> {

    override fun invoke(): RowDiffUtilResult {
        val newRows: List<Row> = listOf(ErrorRow(this.error))
        // oldRows may be null, for example before any rows were loaded; it is passed unchanged to
        // RowDiffCallback.create and into the result.
        return RowDiffUtilResult(this.oldRows, newRows, DiffUtil.calculateDiff(RowDiffCallback.create(this.oldRows, newRows)))
    }
}
