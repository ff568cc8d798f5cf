/*
 * A dialog fragment base class that fades its root view in over 300 ms once the activity exists,
 * and fades it out over fadeOutDuration before dismissing. Back presses go through
 * dismissWithAnimation instead of closing at once. onDismissCallback is told about every
 * dismissal, whatever caused it. Window flags are also adjusted: translucent status is cleared on
 * API 21+, and fullscreen with non-modal touch is added when the activity reports fullscreen.
 */
package com.sellerex.id.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.sellerex.id.R
import com.sellerex.id.animation.Interpolators

abstract class AnimatedDialogFragment : DialogFragment() {
    private val fadeInDuration = 300L

    /**
     * Subclasses may override this. The default of 150 ms is half the fade-in time.
     */
    open val fadeOutDuration: Long = 150L

    /**
     * Invoked from onDismiss after the base handling, so it runs for animated, direct and
     * system-driven dismissals alike.
     */
    var onDismissCallback: ((AnimatedDialogFragment) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SupercellIdPopupDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The `activity!!` throws if the dialog is built while the fragment has no activity.
        return object : Dialog(activity!!, theme) {
            override fun onBackPressed() {
                dismissWithAnimation()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        dialog?.window?.let {
            if (Build.VERSION.SDK_INT >= 21)
                it.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            // Without an activity the fullscreen check is skipped, but translucent status has
            // already been cleared above.
            val act = activity ?: return@let
            if (act.isFullscreen()) {
                // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog window reach the windows
                // behind it.
                it.addFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                                or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            }
        }

        view?.apply {
            // The view is set fully transparent first so the animation fades it from 0 to 1 rather
            // than jumping.
            alpha = 0f
            animate()
                    .setDuration(fadeInDuration)
                    .setInterpolator(Interpolators.fade())
                    .alpha(1f)
                    .start()
        }
    }

    open fun dismissWithAnimation() {
        // If there is no view, the safe-call chain yields null and the Elvis branch dismisses
        // immediately without animation.
        view?.animate()
                ?.setDuration(fadeOutDuration)
                ?.setInterpolator(Interpolators.fade())
                ?.alpha(0f)
                ?.setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        try {
                            // Allowing state loss lets the dismissal happen after the activity
                            // saved its state. Any exception here is swallowed so it does not
                            // escape the animator callback.
                            dismissAllowingStateLoss()
                        } catch (ignored: Exception) {

                        }
                    }
                })
                ?.start() ?: super.dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissCallback?.invoke(this)
    }
}
