/*
 * Shows a dialog beside an anchor rectangle, with caller-supplied content inflated into a frame.
 * The factory stores the rect, layout id and side. onCreateView inflates that layout into the
 * content frame. onViewCreated hides the container and hands positioning and the entry spring to
 * ShowAnimationAction once the container is laid out. A tap anywhere on the root dismisses, and
 * the dismissal shrinks the container to 0.7 scale over the same 70 ms returned as
 * fadeOutDuration.
 */
package com.sellerex.id.ui

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.sellerex.id.R
import com.sellerex.id.animation.Interpolators
import com.sellerex.id.util.ViewUtils
import com.sellerex.id.util.whenLaidOut

open class InfoDialogFragment : AnimatedDialogFragment() {
    private val dismissOnTap get() = true
    /**
     * In milliseconds; used both for the dismiss scale animation and as fadeOutDuration.
     */
    private val animationDuration: Long = 70
    override val fadeOutDuration: Long get() = animationDuration

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.SupercellIdInfoDialogTheme)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_info_dialog, container, false)
        arguments?.getInt("layout")?.let {
            val contentContainer: FrameLayout? = view.findViewById(R.id.info_dialog_content)
            // The stored layout is attached at once as a child of the content frame.
            inflater.inflate(it, contentContainer, true)
        }
        return view
    }

    @Suppress("LocalVariableName")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (dismissOnTap) {
            // Click sound is turned off so the dismissing tap plays no sound.
            view.isSoundEffectsEnabled = false
            view.setOnClickListener(DismissClickListener(this))
        }

        // A missing rect falls back to an empty one at 0,0, and a missing side falls back to
        // false, which shows the end-side tail.
        val anchorRect = arguments?.getParcelable<Rect>("rect")
                ?: Rect()
        val onStartSide = arguments?.getBoolean("side") ?: false

        val dialogContainer = requireView().findViewById<FrameLayout>(R.id.dialogContainer)
        // Stays invisible until ShowAnimationAction has placed it and sets alpha to 1, so it is
        // not seen at its unplaced position.
        dialogContainer.alpha = 0f

        dialogContainer.whenLaidOut(ShowAnimationAction(dialogContainer, this, onStartSide, view, anchorRect))
    }

    override fun dismissWithAnimation() {
        super.dismissWithAnimation()

        // The view can already be gone here, so the lookup and the animator are both null-checked.
        val dialogContainer = view?.findViewById<FrameLayout>(R.id.dialogContainer)
        if (dialogContainer != null) {
            val animator = dialogContainer.animate()
            if (animator != null) {
                animator.duration = animationDuration
                animator.interpolator = Interpolators.dismissInterpolator()
                animator.scaleX(0.7f)
                animator.scaleY(0.7f)
                animator.start()
            }
        }
    }

    companion object Factory {
        fun newInstance(rect: Rect, layout: Int, side: Boolean): InfoDialogFragment {
            val fragment = InfoDialogFragment()
            // Reuses an existing arguments bundle if there is one; a new fragment has none, so a
            // fresh bundle gets the three keys read later.
            fragment.arguments = (fragment.arguments ?: Bundle()).also {
                it.putParcelable("rect", rect)
                it.putInt("layout", layout)
                it.putBoolean("side", side)
            }
            return fragment
        }
    }
}
