/*
 * Shows the exception in the main activity's error dialog, or does nothing when the fragment has
 * no main activity.
 */
package com.sellerex.id.ui.game.donate

import com.sellerex.id.ui.mainActivity

internal object DonateErrorHandler : (DonateFragment, Exception) -> Unit {

    override fun invoke(f: DonateFragment, e: Exception) {
        f.mainActivity()?.showErrorDialog(e)
    }
}
