package com.sellerex.id.ui

import android.os.Bundle
import android.view.View
import com.sellerex.id.R
import com.sellerex.id.view.WidthAdjustingMultilineButton

/**
 * Confirm dialog for leaving the current account (log out, switch account). OK runs onConfirm and
 * closes; cancel, back and an outside tap only close.
 */
class AccountConfirmDialog : ConfirmDialogFragment() {
    var onConfirm: ((AccountConfirmDialog) -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            it.isEnabled = false
            onConfirm?.invoke(this)
            dismissWithAnimation()
        }
    }

    companion object {
        fun newInstance(titleKey: String, textKey: String, okButtonKey: String, cancelButtonKey: String): AccountConfirmDialog =
                AccountConfirmDialog().apply {
                    arguments = Bundle().apply {
                        putString("titleKey", titleKey)
                        putString("textKey", textKey)
                        putString("okButtonKey", okButtonKey)
                        putString("cancelButtonKey", cancelButtonKey)
                    }
                }
    }
}
