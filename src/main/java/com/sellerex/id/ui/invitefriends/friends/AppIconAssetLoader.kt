/*
 * Loads an icon asset by key through the localization service. IconDrawableCallback resizes the
 * drawable before passing it to the caller's callback.
 */
package com.sellerex.id.ui.invitefriends.friends

import android.graphics.drawable.Drawable
import com.sellerex.id.SupercellId

internal class AppIconAssetLoader(
    val outer: IngameFriendsFragment.FriendAdapter
) : (String, (Drawable) -> Unit) -> Unit {
    override fun invoke(key: String, callback: (Drawable) -> Unit) {
        SupercellId.sharedServices.localization.loadAsset(key, IconDrawableCallback(this, callback))
    }
}
