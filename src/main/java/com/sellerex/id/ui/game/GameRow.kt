/*
 * Row contract that adds a display name and a score.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.util.Row

internal interface GameRow : Row {
    val name: String?
    val score: Int?
}
