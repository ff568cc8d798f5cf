/*
 * Retry pops the host MainActivity's back stack, doing nothing when the fragment has no
 * MainActivity.
 */
package com.sellerex.id.ui

import android.view.View

internal class MaintenanceRetryListener(private val fragment: MaintenanceModeFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.mainActivity()?.popBackStack()
    }
}
