package com.sellerex.id.ui

import android.os.Bundle
import android.view.View
import com.sellerex.id.R
import com.sellerex.id.view.WidthAdjustingMultilineButton

/**
 * The player's answer to a dialog: OK, cancel, or closed by back or an outside tap.
 */
enum class DialogDecision {
    POSITIVE, NEGATIVE, DISMISSED
}

/**
 * A dialog that reports the player's decision to onDecision.
 */
interface DialogHost {
    var onDecision: ((DialogHost, DialogDecision) -> Unit)?
}

/**
 * A confirm dialog whose OK, cancel and other closing each report a decision, then close it.
 */
class DecisionDialogFragment : ConfirmDialogFragment(), DialogHost {
    override var onDecision: ((DialogHost, DialogDecision) -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onResultCallback = { onDecision?.invoke(this, DialogDecision.DISMISSED) }
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener { decide(it, DialogDecision.POSITIVE) }
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener { decide(it, DialogDecision.NEGATIVE) }
    }

    private fun decide(button: View, decision: DialogDecision) {
        // Disabled first so repeated taps during the fade-out do not decide again.
        button.isEnabled = false
        onDecision?.invoke(this, decision)
        dismissWithAnimation()
    }

    companion object {
        fun newInstance(titleKey: String, textKey: String, okButtonKey: String, cancelButtonKey: String): DecisionDialogFragment =
                DecisionDialogFragment().apply {
                    arguments = Bundle().apply {
                        putString("titleKey", titleKey)
                        putString("textKey", textKey)
                        putString("okButtonKey", okButtonKey)
                        putString("cancelButtonKey", cancelButtonKey)
                    }
                }
    }
}
