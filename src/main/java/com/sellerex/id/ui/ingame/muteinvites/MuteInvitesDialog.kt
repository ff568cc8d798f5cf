/*
 * Shows a themed dialog that offers durations for muting invites. onCreate configures the window,
 * builds a context for the configured locale, inflates the layout, fades it in over 300 ms, and
 * wires up the close button plus one select button per row, with each row's hours derived from its
 * index. Both closing and selecting call fadeOut, which animates the root to transparent and
 * dismisses the dialog through DismissOnAnimationEnd. onStart records a screen view in analytics.
 */
package com.sellerex.id.ui.ingame.muteinvites

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.animation.Interpolators
import com.sellerex.id.background.addDropShadow
import com.sellerex.id.background.VectorIcon
import com.sellerex.id.analytics.SoundPlayer.SoundEffect
import com.sellerex.id.ui.ThemedDialog
import com.sellerex.id.ui.binding.setSrcKey
import com.sellerex.id.ui.binding.setTextKeyWithCallback
import com.sellerex.id.ui.binding.setTextKeyWithReplacements
import com.sellerex.id.ui.isFullscreen
import com.sellerex.id.util.ArabicFontHelper
import com.sellerex.id.util.applyPressEffects
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference

class MuteInvitesDialog(activity: Activity) : ThemedDialog(activity, R.style.SupercellIdTheme) {
    /**
     * The activity is held weakly so the dialog does not keep it alive. If it has already been
     * collected, onCreate returns before any content is set.
     */
    private val activityRef = WeakReference(activity)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activity = activityRef.get() ?: return

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        window?.apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }

            // This matches a fullscreen host. FLAG_NOT_TOUCH_MODAL lets touches outside the dialog
            // window pass to the windows behind it.
            if (activity.isFullscreen()) {
                addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            }

        }

        val locale = SupercellId.sharedServices.config.locale
        // Builds a context whose configuration carries the configured locale, so the inflated
        // layout resolves its resources for that locale. API 17 and later get a new configuration
        // context, while older versions update the resources of a themed wrapper.
        val context: Context = activity.run {
            val config = Configuration(resources.configuration)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(locale)
                createConfigurationContext(config)
            } else {
                @Suppress("DEPRECATION")
                config.locale = locale
                ContextThemeWrapper(this, R.style.SupercellIdTheme).apply {
                    resources.updateConfiguration(config, activity.resources.displayMetrics)
                }
            }
        }

        // Layout direction is taken from the isRTL setting, not derived from the locale.
        val root = LayoutInflater.from(context)
            .inflate(R.layout.dialog_mute_invites, null, false)
            .apply { ViewCompat.setLayoutDirection(this, if (SupercellId.sharedServices.config.isRTL) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR) }

        setContentView(root)

        // The root starts fully transparent so the 300 ms animation fades it in from invisible.
        root.alpha = 0f
        root.animate()
            .setDuration(300)
            .setInterpolator(Interpolators.standard())
            .alpha(1f)
            .start()

        findViewById<ImageView>(R.id.logoImageView)
            .setSrcKey("id_logo_black.png")

        findViewById<TextView>(R.id.title).apply {
            ArabicFontHelper.applyFont(this, R.font.supercell_text_android_bd)
            setTextKeyWithCallback("ingame_mute_invites_title")
        }

        findViewById<ImageButton>(R.id.closeButton).apply {
            setImageDrawable(VectorIcon.createCross(context))
            this.applyPressEffects(Color.WHITE, SoundEffect.BUTTON_01.ordinal)
            setOnClickListener(DismissOnClickListener(this@MuteInvitesDialog, context, root))
        }

        val rowsContainer = findViewById<LinearLayout>(R.id.rowsContainer)
        rowsContainer.addDropShadow()

        (0 until rowsContainer.childCount).mapNotNull { rowsContainer.getChildAt(it) }
            .filterIsInstance<ViewGroup>().forEachIndexed { i, row ->
            // Rows offer 1 hour, 8 hours, then multiples of 24 hours
            val hours = when (i) {
                // The index counts only ViewGroup children, so for i = 0, 1, 2, 3 and 4 the rows
                // get 1, 8, 24, 48 and 72 hours.
                0 -> 1L
                1 -> 8L
                else -> 24L * (i - 1L)
            }

            row.findViewById<TextView>(R.id.titleTextView).apply {
                ArabicFontHelper.applyFont(this, R.font.supercell_text_android_md)
                setTextKeyWithReplacements("ingame_mute_invites_hours", "hours" to hours.toString())
            }

            row.findViewById<WidthAdjustingMultilineButton>(R.id.selectButton).apply {
                ArabicFontHelper.applyFont(this, R.font.supercell_text_android_bd)
                this.applyPressEffects(Color.TRANSPARENT, SoundEffect.BUTTON_01.ordinal)
                setTextKeyWithCallback("ingame_mute_invites_select_btn")
                // Each row's listener carries its own hours value and the shared root used for the
                // fade-out.
                setOnClickListener(MuteDurationClickListener(hours, this@MuteInvitesDialog, root))
            }
        }
    }

    override fun onStart() {
        super.onStart()
        SupercellId.sharedServices.analytics.trackScreen("Mute Invites")
    }

    /**
     * Fades out in 150 ms, half the fade-in time, and the DismissOnAnimationEnd listener dismisses
     * the dialog when the animation finishes.
     */
    fun fadeOut(root: View) {
        root.animate()
                .setDuration(150)
                .setInterpolator(Interpolators.standard())
                .alpha(0f)
                .setListener(DismissOnAnimationEnd(this))
                .start()
    }
}
