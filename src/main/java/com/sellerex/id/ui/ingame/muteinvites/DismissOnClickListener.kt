/*
 * On click, fades the given root view out through the dialog, which then dismisses itself once the
 * animation ends.
 */
package com.sellerex.id.ui.ingame.muteinvites

import android.content.Context
import android.view.View

internal class DismissOnClickListener(private val dialog: MuteInvitesDialog, private val context: Context, private val view: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.fadeOut(view)
    }
}
