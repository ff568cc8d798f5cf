/*
 * Cancel button handler that logs an analytics click and pops the back stack without saving;
 * popping is skipped when no main activity is found.
 */
package com.sellerex.id.ui.profilepiceditor

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity

internal class CancelClickListener(private val fragment: ProfilePicEditorFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        SupercellId.sharedServices.analytics.trackEvent("Profile Picture Editor", "click", "Cancel")
        fragment.mainActivity()?.popBackStack()
    }
}
