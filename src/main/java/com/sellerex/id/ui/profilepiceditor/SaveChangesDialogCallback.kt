/*
 * Reacts to the save-changes prompt. A positive decision logs the click, saves the profile, then
 * pops the back stack. A negative one pops without saving, and any other decision keeps the editor
 * open. Navigation goes through the activity of the dialog given at construction, cast to a
 * Fragment, not through the dialogHost argument.
 */
package com.sellerex.id.ui.profilepiceditor

import androidx.fragment.app.Fragment
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.DialogDecision
import com.sellerex.id.ui.DialogHost
import com.sellerex.id.ui.mainActivity

internal class SaveChangesDialogCallback(private val dialog: DialogHost,
                                private val fragment: ProfilePicEditorFragment) : (DialogHost, DialogDecision) -> Unit {
    override fun invoke(dialogHost: DialogHost, decision: DialogDecision) {
        when(decision) {
            DialogDecision.POSITIVE -> {
                SupercellId.sharedServices.analytics.trackEvent("Profile Picture Editor - Save Changes Dialog", "click", "Save")
                fragment.saveProfile()
                (dialog as Fragment).mainActivity()?.popBackStack()
            }
            DialogDecision.NEGATIVE -> {
                (dialog as Fragment).mainActivity()?.popBackStack()
            }
            else -> { /* no-op */ }
        }
    }
}
