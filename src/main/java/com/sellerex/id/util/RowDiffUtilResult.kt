/*
 * Pairs a DiffUtil result with the old and new rows it compares.
 */
package com.sellerex.id.util

data class RowDiffUtilResult(val oldRows: List<Row>?, val newRows: List<Row>?, val result: androidx.recyclerview.widget.DiffUtil.DiffResult)
