/*
 * Forwards checked changes to the owning switch's listener, if set; the listener is read anew at
 * each change.
 */
package com.sellerex.id.view

import android.widget.CompoundButton

internal class SwitchCheckedForwarder(private val owner: Switch) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        owner.checkedListener?.onCheckedChanged(buttonView, isChecked)
    }
}
