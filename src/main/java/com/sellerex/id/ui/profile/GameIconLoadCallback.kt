/*
 * Second step of binding a friend's game status: after the app icon loads, it requests the game's
 * localized name and hands both to FriendStatusUpdater. viewRef and row are public so that updater
 * can check the holder is still bound to this row.
 */
package com.sellerex.id.ui.profile

import android.graphics.drawable.BitmapDrawable
import com.sellerex.id.SupercellId
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter.RowViewHolder
import java.lang.ref.WeakReference

internal class GameIconLoadCallback(
        private val iconName: String,
        val viewRef: WeakReference<RowViewHolder>,
        val row: Row
) : Function1<BitmapDrawable, Unit> {

    override fun invoke(value: BitmapDrawable) {
        // The localization key is "game_name_" followed by the icon name, e.g. "game_name_abc" for
        // icon name "abc".
        SupercellId
                .sharedServices
                .localization
                .loadLocalizedString(
                        "game_name_" + this.iconName,
                        FriendStatusUpdater(this, value)
                )
    }
}
