package com.sellerex.id.ui.ingame.donation

import android.widget.TextView
import com.sellerex.id.SupercellId
import java.lang.ref.WeakReference

/**
 * Receives the localized game name for the invite message: sets the message without the icon,
 * then loads the game icon, which IconDrawableSetter adds.
 */
internal class GameNameCallback(
    internal val viewRef: WeakReference<TextView>,
    internal val fallbackName: String?,
    private val game: String
) : (String) -> Unit {
    override fun invoke(localizedGame: String) {
        viewRef.get()?.let {
            InviteMessageFormatter.setInviteMessage(it, fallbackName, localizedGame, null)
        }
        SupercellId.sharedServices.localization.loadAsset("AppIcon_$game.png", IconDrawableSetter(this, localizedGame))
    }
}
