package com.sellerex.id.ui

import android.os.Bundle
import android.view.View
import com.sellerex.id.R
import com.sellerex.id.view.WidthAdjustingMultilineButton

/**
 * A confirm dialog in the ID window. OK calls onConfirm; cancel, back and a tap outside call
 * onCancel. Both dismiss the dialog.
 */
open class ConfirmDialog : ConfirmDialogFragment() {
    var onConfirm: ((ConfirmDialog) -> Unit)? = null
    var onCancel: ((ConfirmDialog) -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onResultCallback = { onCancel?.invoke(this) }
        view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            // Disabled first so repeated taps during the fade-out do not confirm again.
            it.isEnabled = false
            onConfirm?.invoke(this)
            dismissWithAnimation()
        }
    }

    /**
     * Collects the localization keys into the argument keys that ConfirmDialogFragment reads.
     */
    class ConfirmDialogBuilder(private val headingKey: String, private val okKey: String, private val cancelKey: String) {
        private var descriptionKey: String? = null
        private var argument: Pair<String, String>? = null

        fun withDescription(key: String): ConfirmDialogBuilder = apply { descriptionKey = key }

        fun setDescription(key: String): ConfirmDialogBuilder = withDescription(key)

        /** One replacement, used in both the heading and the description. */
        fun addArgument(argument: Pair<String, String>): ConfirmDialogBuilder = apply { this.argument = argument }

        fun build(): ConfirmDialog = ConfirmDialog().also { dialog ->
            dialog.arguments = Bundle().apply {
                putString("titleKey", headingKey)
                putString("textKey", descriptionKey)
                putString("okButtonKey", okKey)
                putString("cancelButtonKey", cancelKey)
                argument?.let {
                    putStringArrayList("titleStringKey", arrayListOf(it.first, it.second))
                    putStringArrayList("textStringKey", arrayListOf(it.first, it.second))
                }
            }
        }
    }
}
