/*
 * Shows an error dialog built from a NormalizedError. The factory stores the error and its title,
 * text and button keys as arguments, and onViewCreated reads them back. The container springs from
 * 80% to full scale on both axes, and the OK button dismisses through OkClickListener. Texts are
 * set only when all three keys are non-empty, and the error's replacement decides how the body
 * text is filled. On dismissal the main activity, if there is one, is notified.
 */
package com.sellerex.id.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation

import com.sellerex.id.R
import com.sellerex.id.ui.binding.setTextKeyBoldReplacements
import com.sellerex.id.ui.binding.setTextKeyWithCallback
import com.sellerex.id.ui.binding.setTextKeyWithReplacements
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.view.WidthAdjustingMultilineButton

class ErrorDialogFragment : AnimatedDialogFragment() {
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_error_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val title = arguments?.getString("title")
        val text = arguments?.getString("text")
        val okText = arguments?.getString("button")

        val button = requireView().findViewById<WidthAdjustingMultilineButton>(R.id.errorOkButton)
        // OkClickListener disables this button before dismissing, so a second tap during the
        // dismiss animation does not dismiss again.
        button.setOnClickListener(OkClickListener(this))

        val container = requireView().findViewById<LinearLayout>(R.id.errorContainer)
        // Starting at 0.8 scale gives the springs room to grow to 1.0.
        container.scaleX = 0.8f
        container.scaleY = 0.8f

        val containerAnimationSpringX = SpringAnimation(container, DynamicAnimation.SCALE_X, 1.0f)
        // A damping ratio of 0.3 is well under 1, so each axis overshoots and bounces a few times
        // before settling at full size.
        containerAnimationSpringX.spring.dampingRatio = 0.3f
        containerAnimationSpringX.spring.stiffness = 400f
        containerAnimationSpringX.start()

        val containerAnimationSpringY = SpringAnimation(container, DynamicAnimation.SCALE_Y, 1.0f)
        containerAnimationSpringY.spring.dampingRatio = 0.3f
        containerAnimationSpringY.spring.stiffness = 400f
        containerAnimationSpringY.start()

        // If any of the three keys is missing or empty, no text is set at all and the layout's own
        // texts stay.
        if (title?.isNotEmpty() == true && text?.isNotEmpty() == true && okText?.isNotEmpty() == true) {
            requireView().findViewById<TextView>(R.id.errorTitleTextView).setTextKeyWithCallback(title)
            // The error's replacement, if any, fills its placeholder; otherwise placeholders show in bold.
            val replacement = arguments?.getParcelable<NormalizedError>("error")?.replacement
            requireView().findViewById<TextView>(R.id.errorTextTextView).let { if (replacement != null) it.setTextKeyWithReplacements(text, replacement) else it.setTextKeyBoldReplacements(text) }
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.errorOkButton).setTextKeyWithCallback(okText)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The base dismissal runs first, and only then is the main activity told about this
        // dialog; a null activity means nothing is notified.
        super.onDismiss(dialog)

        val mainActivity = mainActivity()
        mainActivity?.notifyDialogShown(this)
    }

    companion object Factory {
        /** A dialog showing the error's title, text and button keys, its text with its replacement. */
        fun newInstance(error: NormalizedError): ErrorDialogFragment = ErrorDialogFragment().apply {
            // These keys must match the ones read in onViewCreated. A null key is stored as null,
            // and that later skips the text setup.
            arguments = Bundle().apply {
                putParcelable("error", error)
                putString("title", error.titleKey)
                putString("text", error.textKey)
                putString("button", error.buttonKey)
            }
        }
    }
}
