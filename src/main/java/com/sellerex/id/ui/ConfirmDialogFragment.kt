/*
 * A confirmation dialog whose texts and style come from its arguments. Title, body and button
 * texts are string keys, optionally with one replacement pair each. A destructive flag restyles
 * the OK button. A tap on the root view, a tap on the cancel button and a back press each invoke
 * onResultCallback and then fade the dialog out. On view creation the content container springs
 * from 80% to full scale.
 */
package com.sellerex.id.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.dynamicanimation.animation.SpringAnimation
import com.sellerex.id.R
import com.sellerex.id.ui.binding.setTextKeyWithCallback
import com.sellerex.id.ui.binding.setTextKeyWithReplacements
import com.sellerex.id.view.WidthAdjustingMultilineButton

open class ConfirmDialogFragment : AnimatedDialogFragment() {

    /**
     * Receives only the fragment, so the callback is not told which of the root tap, cancel tap or
     * back press triggered it.
     */
    @JvmField
    var onResultCallback: ((ConfirmDialogFragment) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment.
        return inflater.inflate(R.layout.fragment_confirm_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // A tap anywhere on the root view counts as a result and dismisses the dialog.
        requireView().setOnClickListener {
            onResultCallback?.invoke(this)
            dismissWithAnimation()
        }

        // When "destructiveKey" is true, the OK button gets the destructive background and a black
        // text shadow. The shadow has radius 1, no horizontal offset, and a vertical offset taken
        // from an integer resource.
        if (arguments?.getBoolean("destructiveKey") == true) {
            ViewCompat.setBackground(
                    requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton),
                    ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.button_destructive_bg,
                            null
                    )
            )
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.setShadowLayer(
                    1.0f,
                    0f,
                    resources.getInteger(R.integer.primary_button_shadowDy).toFloat(),
                    ResourcesCompat.getColor(
                            resources,
                            R.color.black,
                            null
                    )
            )

        }

        // Only the first two list elements are used, forming one pair; extra elements are ignored,
        // and a list shorter than two throws.
        val titleReplacements: Pair<String, String>? = arguments?.getStringArrayList("titleStringKey")?.let {
            Pair(it[0], it[1])
        }

        arguments?.getString("titleKey")?.let {
            requireView().findViewById<TextView>(R.id.dialogTitleTextView)
                    .setTextKeyWithReplacements(
                            it,
                            *if (titleReplacements != null) arrayOf(titleReplacements) else arrayOf()
                    )
        }

        // Same two-element rule as the title. The one-entry map is flattened back into pairs
        // before spreading.
        val replacements: Map<String, String>? = arguments?.getStringArrayList("textStringKey")?.let {
            mapOf(it[0] to it[1])
        }

        val textKey = arguments?.getString("textKey")
        requireView().findViewById<TextView>(R.id.dialogTextTextView).let {
            if (textKey != null) {
                it.setTextKeyWithReplacements(textKey, *(replacements ?: mapOf()).toList().toTypedArray())
            }

            // An empty "textKey" is still passed to the binder, but the body view is hidden for
            // both null and empty keys.
            it.visibility = if (textKey.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        arguments?.getString("okButtonKey")?.let {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setTextKeyWithCallback(it)
        }

        arguments?.getString("cancelButtonKey")?.let {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setTextKeyWithCallback(it)
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            // The cancel button is disabled before reporting, so a second tap during the fade-out
            // cannot invoke the callback again.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            onResultCallback?.invoke(this)
            dismissWithAnimation()
        }

        val dialogContainer = requireView().findViewById<LinearLayout>(R.id.dialogContainer)
        // Starting at 0.8 and springing to 1 with damping 0.3 (below 1, so underdamped) makes the
        // container overshoot and settle with a bounce.
        dialogContainer.scaleX = 0.8f
        dialogContainer.scaleY = 0.8f
        val scalingX = SpringAnimation(dialogContainer, SpringAnimation.SCALE_X, 1f).apply {
            spring.dampingRatio = 0.3f
            spring.stiffness = 400f
        }
        scalingX.start()
        // Both axes use identical spring settings and start together, so X and Y scale stay in
        // step.
        val scalingY = SpringAnimation(dialogContainer, SpringAnimation.SCALE_Y, 1f).apply {
            spring.dampingRatio = 0.3f
            spring.stiffness = 400f
        }
        scalingY.start()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(activity!!, theme) {
            /**
             * Unlike the base class, a back press also reports a result before fading out.
             */
            override fun onBackPressed() {
                onResultCallback?.invoke(this@ConfirmDialogFragment)
                dismissWithAnimation()
            }
        }
    }

    companion object
}
