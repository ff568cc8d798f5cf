/*
 * Click listener that calls SupercellId.dismiss on every click, ignoring the clicked view.
 */
package com.sellerex.id.ui

import android.view.View
import com.sellerex.id.SupercellId

internal object WindowDismissClickListener : View.OnClickListener {

    override fun onClick(view: View?) {
        SupercellId.dismiss()
    }
}
