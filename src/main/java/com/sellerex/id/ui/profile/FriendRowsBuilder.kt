/*
 * Turns the friends model into the flat row list for the friends screen and diffs it against the
 * rows currently shown. Friends, sent invites and sent in-game requests are each mapped to rows
 * and sorted. Friends form one section, or a lone FriendAddListItem when there are none; invites
 * and requests together form a pending section. Sections are divided internally and joined with
 * PendingHeaderItem.
 */
package com.sellerex.id.ui.profile

import androidx.recyclerview.widget.DiffUtil
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriends
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowDiffUtilResult

internal class FriendRowsBuilder(
        private val model: IdFriends,
        private val oldRows: List<Row>?
) : Function0<RowDiffUtilResult> {

    override fun invoke(): RowDiffUtilResult {
        // sortedWith is stable, so the last sort decides the order and earlier ones only break its
        // ties: PlayingFirstComparator first, then username, then collated name.
        val friendRows = model.friends
                .map { FriendRow(it) }
                .sortedWith(
                        CollatedNameComparator<FriendRow>(SupercellId.sharedServices.config.collator)
                )
                .sortedWith(FriendUsernameComparator)
                .sortedWith(PlayingFirstComparator)

        // Sorted the same way: compareNullable on username, with collated order breaking ties.
        val sentInviteRows = model.sentInvites
                .map { FriendRow(it) }
                .sortedWith(
                        CollatedProfileNameComparator<FriendRow>(SupercellId.sharedServices.config.collator)
                )
                .sortedWith(ProfileNameComparator)

        val sentInGameFriendRequestRows = model.sentInGameFriendRequests
                .map { InGameFriendRequestRow(it) }
                .sortedWith(
                        CollatedFriendNameComparator<InGameFriendRequestRow>(SupercellId.sharedServices.config.collator)
                )
                .sortedWith(FriendRequestNameComparator)

        // Example: friends f1, f2 and invite i1 give [f1, DIVIDER, f2, PendingHeaderItem, i1];
        // with no friends and nothing pending the list is just [FriendAddListItem].
        val newRows: List<Row> = listOf(
                if (friendRows.isNotEmpty()) friendRows else listOf(FriendAddListItem),
                sentInviteRows + sentInGameFriendRequestRows
        )
                .filter { it.isNotEmpty() }
                .map { ProfileRowUtils.flatten(it) }
                .let { ProfileRowUtils.flattenWith(it, PendingHeaderItem) }

        // The diff uses ProfileDiffCallback, whose item and content checks decide which rows
        // animate as moves or changes.
        return RowDiffUtilResult(
                this.oldRows,
                newRows,
                DiffUtil.calculateDiff(ProfileDiffCallback(this.oldRows, newRows))
        )
    }
}
