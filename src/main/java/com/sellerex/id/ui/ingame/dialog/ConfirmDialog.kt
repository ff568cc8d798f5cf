/*
 * Builds a themed confirmation dialog with a localized title, optional body text and OK and cancel
 * buttons, and animates it in and out. onCreate inflates the layout in a context set to the
 * configured locale, sets the layout direction, fills texts by key and styles the OK button when
 * the action is destructive. Each button's listener disables both buttons, calls onOkClick or
 * onCancelClick, then calls animateOut. animateOut fades the view and dismisses the dialog when
 * the fade ends. The callbacks are read at tap time, so they can be set any time before the user
 * taps.
 */
package com.sellerex.id.ui.ingame.dialog

import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.analytics.SoundPlayer
import com.sellerex.id.animation.Interpolators
import com.sellerex.id.ui.ThemedDialog
import com.sellerex.id.ui.binding.setSrcKey
import com.sellerex.id.ui.binding.setTextKeyBoldReplacements
import com.sellerex.id.ui.binding.setTextKeyTimeAgo
import com.sellerex.id.ui.binding.setTextKeyWithCallback
import com.sellerex.id.ui.binding.setTextKeyWithReplacements
import com.sellerex.id.ui.isFullscreen
import com.sellerex.id.util.ArabicFontHelper
import com.sellerex.id.util.applyPressEffects
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference

internal class ConfirmDialog(
        activity: Activity,
        private val titleKey: String,
        private val okButtonKey: String,
        private val cancelButtonKey: String,
        private val text: String? = null,
        private val titleArgs: Pair<String, String>? = null,
        private val textArgs: Pair<String, String>? = null,
        private val destructive: Boolean = false
) : ThemedDialog(activity, R.style.SupercellIdTheme) {

    /**
     * A weak reference keeps the dialog from holding the activity alive; onCreate checks it before
     * building anything.
     */
    private val weakActivity = WeakReference(activity)

    /**
     * When null, a tap only disables the buttons and fades the dialog out.
     */
    var onCancelClick: ((ConfirmDialog) -> Unit)? = null
    var onOkClick: ((ConfirmDialog) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the activity has been collected, the dialog is left without any content view.
        val activity = weakActivity.get() ?: return

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.also { window ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
            // Matches a fullscreen activity; NOT_TOUCH_MODAL lets touches outside the dialog
            // window reach the windows behind it.
            if (activity.isFullscreen()) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            }
        }

        // The copied configuration carries the configured locale, so keyed strings and resources
        // resolve in that locale rather than the device locale.
        val locale = SupercellId.sharedServices.config.locale
        // API 17 and later get a separate configuration context; older versions push the locale
        // into the resources of a theme wrapper with updateConfiguration.
        val localizedContext = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val localizedConfiguration = Configuration(activity.resources.configuration)
            localizedConfiguration.setLocale(locale)
            activity.createConfigurationContext(localizedConfiguration)
        } else {
            val config = Configuration(activity.resources.configuration)
            config.locale = locale
            ContextThemeWrapper(activity, R.style.SupercellIdTheme).also {
                it.resources.updateConfiguration(config, activity.resources.displayMetrics)
            }
        }

        val resources = localizedContext.resources
        // The parent is null because the view becomes the dialog's content.
        val view = LayoutInflater.from(localizedContext).inflate(R.layout.dialog_confirm, null, false)
        // Direction comes from the configured RTL flag, not from the locale resolved above.
        ViewCompat.setLayoutDirection(view, if (SupercellId.sharedServices.config.isRTL)
            View.LAYOUT_DIRECTION_RTL
        else
            View.LAYOUT_DIRECTION_LTR)
        this.setContentView(view)

        // Starts fully transparent and fades in over 300 ms.
        view.alpha = 0f
        view.animate()
                .setDuration(300)
                .setInterpolator(Interpolators.standard())
                .alpha(1f)
                .start()

        // A destructive dialog swaps the OK background and adds a shadow whose vertical offset
        // comes from an integer resource.
        if (destructive) {
            ViewCompat.setBackground(findViewById<WidthAdjustingMultilineButton>(R.id.okButton), ResourcesCompat.getDrawable(resources, R.drawable.button_destructive_bg, null))
            findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.setShadowLayer(1f, 0f, resources.getInteger(R.integer.primary_button_shadowDy).toFloat(), ResourcesCompat.getColor(resources, R.color.black, null))
        }

        ArabicFontHelper.applyFont(findViewById(R.id.dialogTitleTextView), R.font.supercell_text_android_md)
        // listOfNotNull turns the optional pair into zero or one element, which is spread as
        // varargs.
        findViewById<TextView>(R.id.dialogTitleTextView).setTextKeyWithReplacements(titleKey, *listOfNotNull(titleArgs).toTypedArray())

        // The body text is used as a key, like the title.
        text?.let { text ->
            findViewById<TextView>(R.id.dialogTextTextView).setTextKeyWithReplacements(text, *listOfNotNull(textArgs).toTypedArray())
        }

        ArabicFontHelper.applyFont(findViewById(R.id.dialogTextTextView), R.font.supercell_text_android_md)
        // A null or empty body hides the text view completely.
        findViewById<TextView>(R.id.dialogTextTextView).visibility = if (text.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        findViewById<WidthAdjustingMultilineButton>(R.id.okButton).also { button ->
            ArabicFontHelper.applyFont(button, R.font.supercell_text_android_bd)
            // The sound is passed by its enum ordinal.
            button.applyPressEffects(0, SoundPlayer.SoundEffect.BUTTON_01.ordinal)
            button.setTextKeyBoldReplacements(okButtonKey)

            // The listener fades out the whole dialog view, not the button
            button.setOnClickListener(OkClickListener(this, view))
        }

        findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).also { button ->
            ArabicFontHelper.applyFont(button, R.font.supercell_text_android_bd)
            button.applyPressEffects(0, SoundPlayer.SoundEffect.CANCEL_BUTTON_01.ordinal)
            button.setTextKeyBoldReplacements(cancelButtonKey)

            button.setOnClickListener(CancelClickListener(this, view))
        }

        // The container starts at 80% scale and springs to full size; a damping ratio of 0.3 makes
        // it overshoot and settle.
        findViewById<LinearLayout>(R.id.dialogContainer).also { layout ->
            layout.scaleX = 0.8F
            layout.scaleY = 0.8F
            SpringAnimation(layout, DynamicAnimation.SCALE_X, 1F).apply {
                spring.setDampingRatio(0.3F)
                spring.setStiffness(400F)
            }.start()
            SpringAnimation(layout, DynamicAnimation.SCALE_Y, 1F).apply {
                spring.setDampingRatio(0.3F)
                spring.setStiffness(400F)
            }.start()
        }
    }

    /**
     * Fades the given view to transparent over 150 ms, after which DismissAnimatorListener
     * dismisses the dialog.
     */
    internal fun animateOut(view: View) {
        view.animate().setDuration(150)
                .setInterpolator(Interpolators.standard())
                .alpha(0f)
                .setListener(DismissAnimatorListener(this))
                .start()
    }
}
