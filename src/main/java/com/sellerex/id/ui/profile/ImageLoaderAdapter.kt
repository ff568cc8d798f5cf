/*
 * Feeds the adapter's image cache: for a game id, it requests that asset from the localization
 * service and passes the result through ImageLoadCallback.
 */
package com.sellerex.id.ui.profile

import android.graphics.drawable.BitmapDrawable
import com.sellerex.id.SupercellId

internal class ImageLoaderAdapter(val adapter: FriendsFragment.FriendsAdapter)
    : ((String, (BitmapDrawable) -> Unit) -> Unit) {

    override fun invoke(gameId: String, callback: (BitmapDrawable) -> Unit) {
        SupercellId.sharedServices.localization
                .loadAsset(gameId, ImageLoadCallback(this, callback))
    }

}
