/*
 * Save button handler: it logs a click valued 1 when there are unsaved edits and 0 otherwise,
 * saves only in the dirty case, then pops the back stack if a main activity exists.
 */
package com.sellerex.id.ui.profilepiceditor

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity

internal class SaveClickListener(private val fragment: ProfilePicEditorFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        SupercellId.sharedServices.analytics.trackEvent("Profile Picture Editor", "click", "Save", if(fragment.isDirty) 1L else 0L)
        if(fragment.isDirty) {
            fragment.saveProfile()
        }
        fragment.mainActivity()?.popBackStack()
    }
}
