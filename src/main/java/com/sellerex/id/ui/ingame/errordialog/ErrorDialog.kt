/*
 * Shows an error dialog for a normalized error, using the configured locale and layout direction.
 * onCreate dismisses any older error dialog and records this one, then inflates the layout and
 * fills the logo, title, text and button from the error's keys. It fades the view in and springs
 * the container up to full size. The button hands off to FadeOutClickListener, and
 * DialogDismissListener closes the dialog when the fade ends.
 */
package com.sellerex.id.ui.ingame.errordialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.dynamicanimation.animation.SpringAnimation
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.animation.Interpolators
import com.sellerex.id.analytics.SoundPlayer.SoundEffect
import com.sellerex.id.ui.binding.setSrcKey
import com.sellerex.id.ui.binding.setTextKeyWithCallback
import com.sellerex.id.ui.binding.setTextKeyWithReplacements
import com.sellerex.id.ui.isFullscreen
import com.sellerex.id.ui.ThemedDialog
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.applyPressEffects
import com.sellerex.id.util.ArabicFontHelper
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference

class ErrorDialog(activity: Activity, private val error: NormalizedError) : ThemedDialog(activity, R.style.SupercellIdTheme) {

    companion object {
        /**
         * Shared by every instance and held weakly, so the newest dialog can still be collected;
         * getCurrentDialog returns this reference.
         */
        private var currentDialog: WeakReference<ErrorDialog>? = null

        fun getCurrentDialog() = currentDialog
    }

    private val weakActivity = WeakReference(activity)

    @SuppressLint("NewApi")
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the activity has already been collected, setup stops after super.onCreate and no
        // content view is set.
        val activity = weakActivity.get() ?: return

        // Only one error dialog is shown at a time.
        currentDialog?.get()?.takeIf { it != this }?.dismiss()

        // This is recorded after the older dialog is dismissed, so a later dialog's onCreate will
        // dismiss this one.
        currentDialog = WeakReference(this)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                it.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
            // This matches a fullscreen activity. NOT_TOUCH_MODAL lets touches outside the dialog
            // window reach the windows behind it.
            if (activity.isFullscreen()) {
                it.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            }
        }

        val newLocale = SupercellId.sharedServices.config.locale
        val configuration = activity.resources.configuration
        val newConfiguration = Configuration(configuration)
        // Builds a context whose configuration carries the configured locale, so the inflated
        // layout and its resources follow that locale. Older API levels lack
        // createConfigurationContext, so there the locale is pushed into the wrapper's resources
        // instead.
        val newContext = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            newConfiguration.setLocale(newLocale)
            activity.createConfigurationContext(newConfiguration)
        } else {
            newConfiguration.locale = newLocale
            ContextThemeWrapper(activity, R.style.SupercellIdTheme).also {
                it.resources.updateConfiguration(newConfiguration, activity.resources.displayMetrics)
            }
        }

        val inflater = LayoutInflater.from(newContext)
        // The layout is inflated with a null parent, and its direction comes from the configured
        // isRTL flag.
        val view = inflater.inflate(R.layout.dialog_error, null, false).apply {
            ViewCompat.setLayoutDirection(this, if (SupercellId.sharedServices.config.isRTL) {
                ViewCompat.LAYOUT_DIRECTION_RTL
            } else {
                ViewCompat.LAYOUT_DIRECTION_LTR
            })
        }.apply {
            setContentView(this)
        }

        // The view starts transparent so the 300 ms animation below fades it in.
        view.alpha = 0.0f

        view.animate()
                .setDuration(300L)
                .setInterpolator(Interpolators.standard())
                .alpha(1.0f)
                .start()

        findViewById<ImageView>(R.id.logoImageView).let {
            it.setSrcKey("AccountIconBig.png")
        }

        findViewById<TextView>(R.id.errorTitleTextView).also {
            ArabicFontHelper.applyFont(it, R.font.supercell_text_android_md)
        }.let {
            it.setTextKeyWithCallback(error.titleKey)
        }

        findViewById<TextView>(R.id.errorTextTextView).also {
            ArabicFontHelper.applyFont(it, R.font.supercell_text_android_md)
        }.let {
            // listOfNotNull turns a null replacement into no arguments and a present one into
            // exactly one.
            it.setTextKeyWithReplacements(error.textKey, *listOfNotNull(error.replacement).toTypedArray())
        }

        findViewById<WidthAdjustingMultilineButton>(R.id.errorOkButton).also {
            ArabicFontHelper.applyFont(it, R.font.supercell_text_android_bd)
            it.applyPressEffects(0, SoundEffect.BUTTON_01.ordinal)
        }.let {
            // A null or blank button key falls back to the generic button label.
            it.setTextKeyWithCallback(error.buttonKey?.takeIf(String::isNotBlank) ?: "api_error_generic_btn")
            // A click first fades the content out, and the dialog is dismissed only when that fade
            // ends.
            it.setOnClickListener(FadeOutClickListener(dialog = this, view = view))
        }

        findViewById<LinearLayout>(R.id.errorContainer).let {
            // The container starts at 80% size and springs to full size on both axes with
            // identical springs. A damping ratio of 0.3 is below 1, so each scale overshoots 1 and
            // bounces before it settles.
            it.scaleX = 0.8f
            it.scaleY = 0.8f
            SpringAnimation(it, SpringAnimation.SCALE_X, 1f).apply {
                spring.dampingRatio = 0.3f
                spring.stiffness = 400f
                start()
            }
            SpringAnimation(it, SpringAnimation.SCALE_Y, 1f).apply {
                spring.dampingRatio = 0.3f
                spring.stiffness = 400f
                start()
            }
        }
    }
}
