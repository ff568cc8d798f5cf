package com.sellerex.id.ui

import android.view.View
import com.sellerex.id.SupercellId

internal object CloseClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        // Any click calls SupercellId.dismiss, like WindowDismissClickListener.
        SupercellId.dismiss()
    }
}
