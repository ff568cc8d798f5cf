package com.sellerex.id.ui.profile

import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row

/**
 * One shared divider instance is inserted into every gap.
 */
private val divider: Row = DividerRow()

// Puts a divider row before every row except the first one.
internal fun expandRows(rows: List<Row>): MutableList<Row> {
    val expanded = mutableListOf<Row>()
    // E.g. three rows become row, divider, row, divider, row. Empty input gives an empty list.
    for ((index, row) in rows.withIndex()) {
        if (index == 0) {
            expanded.add(row)
        } else {
            expanded.add(divider)
            expanded.add(row)
        }
    }

    return expanded
}
