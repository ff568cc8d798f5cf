/*
 * Loads a game icon asset through the localization service and hands the callback a new
 * BitmapDrawable sized to the friend-list icon dimension. The adapter's context is held weakly: if
 * it is gone when the asset arrives, the callback never runs. Assets that are not bitmaps are
 * dropped too.
 */
package com.sellerex.id.ui.onboarding

import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import com.sellerex.id.R
import com.sellerex.id.SupercellId

    internal class GameIconLoader(
        private val adapter: OnboardingInviteFriendsFragment.FriendsAdapter
    ) : Function2<String, (BitmapDrawable) -> Unit, Unit> {
        override fun invoke(assetName: String, callback: (BitmapDrawable) -> Unit) {
            SupercellId.sharedServices.localization.loadAsset(assetName) { icon, _ ->
                adapter.contextRef.get()?.let { context ->
                    // Copy the bitmap so the shared drawable's bounds are left untouched
                    val appIcon = (icon as? BitmapDrawable)?.let { BitmapDrawable(context.resources, it.bitmap) }
                    val iconSize = context.resources.getDimensionPixelSize(R.dimen.friend_list_game_icon_size)
                    // Compound drawables are drawn at their bounds, so the icon needs square
                    // bounds set before use.
                    appIcon?.bounds = Rect(0, 0, iconSize, iconSize)
                    appIcon?.let { callback(it) }
                }
            }
        }
    }
