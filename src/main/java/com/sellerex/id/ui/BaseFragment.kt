/*
 * Gives fragments shared enter and exit animations and a toolbar that slides up as content
 * scrolls. An enter animation is handed to successUiWith on the coordinator's transition Deferred;
 * if animateEnter is called before the view exists, the request is parked in
 * pendingEnterTransition and replayed from onViewCreated. Exit animations return a Deferred that
 * completes true when the animation ends (at once for EXIT), or false when there is no view.
 * Scroll listeners on the optional scroll view or recycler view feed scrollToolbar, which shifts
 * the toolbar up by at most its height and sets fadeViews' alpha from scroll depth over
 * translationRange. The toolbar offset is saved with instance state and restored.
 */
package com.sellerex.id.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.LOLLIPOP
import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.animation.fade
import com.sellerex.id.animation.slide
import com.sellerex.id.util.estimatedScrollY
import com.sellerex.id.util.successUiWith
import com.sellerex.id.util.whenLaidOut
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Base fragment class for supporting animations.
 */
abstract class BaseFragment : Fragment() {

    /**
     * Subclasses override these; when toolbar is null all toolbar scrolling and restoring is
     * skipped, and when a button is null no click handler is set for it.
     */
    protected open val toolbar: View? = null
    protected open val scrollView: NestedScrollView? = null
    protected open val recyclerView: RecyclerView? = null
    protected open val backButton: View? = null
    protected open val closeButton: View? = null

    /**
     * Completed with false and swapped for a fresh instance each time the view is destroyed.
     */
    private var exitResult = CompletableDeferred<Boolean>()
    /**
     * Set by animateEnter while there is no view yet; onViewCreated replays it and then clears it.
     */
    internal var pendingEnterTransition: DelayedEnterTransition? = null

    /**
     * Completes once the first view of this fragment has been created.
     */
    val viewReady = CompletableDeferred<Unit>()

    /**
     * Runs the animation now if the view exists, otherwise stores the request for onViewCreated.
     */
    fun animateEnter(
            animation: EnterAnimation,
            pushOperation: Boolean,
            transition: TransitionCoordinator) {
        if (view != null) {
            runAnimationTransition(animation, pushOperation, transition.transition)
        } else {
            pendingEnterTransition = DelayedEnterTransition(
                    animation, pushOperation, transition.transition)
        }
    }

    /**
     * The animation and the scroll listener setup run only inside the callback given to
     * successUiWith, not at the time of this call.
     */
    private fun runAnimationTransition(
            animation: EnterAnimation,
            push: Boolean,
            transition: Deferred<*>) {
        transition.successUiWith(this) { _, _ ->
            // The view is read again inside the callback because it may be gone by the time this
            // runs. Without a view there is nothing to show: what waits on the enter completes.
            val fragmentView = view
            if (fragmentView == null) {
                (this as? ContentFragment)?.pendingTransition?.complete(false)
                return@successUiWith
            }
            applyEnterAnimation(
                    fragmentView, animation, push)
            attachScrollListeners()
        }
    }

    /**
     * onViewCreated sets the view's alpha to 0, so every branch has to end with the view opaque or
     * it stays invisible. In the pop branch of SLIDE_IN, when the activity is not a MainActivity
     * the return comes before alpha is set, so the view stays at 0.
     */
    open fun applyEnterAnimation(fragmentView: View, animation: EnterAnimation, push: Boolean) {
        when (animation) {
            EnterAnimation.SLIDE_IN -> {
                if (push) {
                    // On a push the view is only made opaque once laid out; it is not moved.
                    fragmentView.whenLaidOut {
                        fragmentView.alpha = 1f
                    }
                } else {
                    fragmentView.whenLaidOut {
                        val activity = activity as? MainActivity ?: return@whenLaidOut
                        fragmentView.alpha = 1f
                        activity.findViewById<View>(R.id.body_dimmer)?.apply {
                            visibility = View.VISIBLE
                            bringToFront()
                            // A hidden dimmer is forced to full alpha first so its 350 ms fade to
                            // 0 is seen.
                            if (alpha == 0f) {
                                alpha = 1f
                            }
                            animate()
                                    .setStartDelay(0L)
                                    .setInterpolator(slide())
                                    .setDuration(350L)
                                    .alpha(0f)
                        }
                        fragmentView.bringToFront()
                        // The current elevation is kept so onAnimationEnd can put it back after
                        // the slide; raising a zero elevation to 8 draws the view over its
                        // siblings while it moves. Elevation exists only from Lollipop on, hence
                        // the SDK checks.
                        val fragmentViewElevation = if (SDK_INT >= LOLLIPOP) fragmentView.elevation else 0f
                        if (SDK_INT >= LOLLIPOP && fragmentViewElevation == 0f) {
                            fragmentView.elevation = 8f
                        }
                        fragmentView.animate()
                                .setStartDelay(0L)
                                .setInterpolator(slide())
                                .translationX(0f)
                                .setDuration(350L)
                                .setListener(object : AnimatorListenerAdapter() {
                                  override fun onAnimationEnd(animation: Animator) {
                                    // The old elevation is restored only while the fragment is
                                    // still added.
                                    if (isAdded && SDK_INT >= LOLLIPOP) {
                                      fragmentView.elevation = fragmentViewElevation
                                    }
                                  }
                                })
                                .apply {
                                  if (SDK_INT >= LOLLIPOP) {
                                    // Redraws drawable state on each frame of the slide.
                                    setUpdateListener { fragmentView.refreshDrawableState() }
                                  }
                                }
                                .start()
                    }
                }
            }
            EnterAnimation.FADE_IN -> {
                fragmentView.whenLaidOut {
                    // Example: the view starts at alpha 0, begins fading 100 ms later and is fully
                    // opaque at 300 ms.
                    fragmentView.alpha = 0f
                    fragmentView.animate()
                            .setStartDelay(100L)
                            .setDuration(200L)
                            .setInterpolator(fade())
                            .alpha(1f)
                            .start()
                }
            }
            EnterAnimation.NONE, EnterAnimation.ENTER, EnterAnimation.PAGE_CHANGED -> {
                fragmentView.alpha = 1f
            }
        }
    }

    /**
     * Each call gets its own Deferred, completed from inside the successUiWith callback.
     */
    fun animateExit(
            animation: ExitAnimation,
            pushOperation: Boolean,
            transition: TransitionCoordinator): Deferred<Boolean> {
        val result = CompletableDeferred<Boolean>()
        transition.transition.successUiWith(this) { _, _ ->
            // Without a view there is nothing to animate: the exit ends at once.
            view?.let { applyExitAnimation(it, animation, pushOperation, result) } ?: result.complete(false)
        }
        return result
    }

    open fun applyExitAnimation(
            fragmentView: View,
            animation: ExitAnimation,
            pushOperation: Boolean,
            result: CompletableDeferred<Boolean>) {
        when (animation) {
            ExitAnimation.SLIDE_OUT -> {
                // In right-to-left layouts the sign flips so the view moves toward the start side.
                val rtl = ViewCompat.getLayoutDirection(fragmentView) == ViewCompat.LAYOUT_DIRECTION_RTL
                val direction = if (rtl) -1f else 1f
                // Push: the outgoing view shifts half its width toward the start, for example
                // width 1080 in left-to-right gives translationX -540. Pop: it slides its full
                // width away over a dimmer fading from 1 to 0.
                if (pushOperation) {
                    fragmentView.animate()
                            .setStartDelay(0L)
                            .setDuration(350L)
                            .setInterpolator(slide())
                            .translationX(-0.5f * fragmentView.width * direction)
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    result.complete(true)
                                }
                            })
                            .apply {
                              if (SDK_INT >= LOLLIPOP) {
                                // A view's animate() hands back the same animator, so the update
                                // listener set by the enter animation would otherwise still run
                                // here.
                                setUpdateListener(null)
                              }
                            }
                            .start()
                } else {
                    val activity = activity as? MainActivity
                    // Without a MainActivity there is no dimmer and only the slide runs.
                    activity?.findViewById<View>(R.id.body_dimmer)?.apply {
                        visibility = View.VISIBLE
                        bringToFront()
                        if (alpha == 0f) {
                            alpha = 1f
                        }
                        animate()
                                .setStartDelay(0L)
                                .setDuration(350L)
                                .setInterpolator(slide())
                                .alpha(0f)
                    }
                    fragmentView.bringToFront()
                    if (SDK_INT >= LOLLIPOP) {
                        // Lifts a flat view so it is drawn above its siblings during the slide.
                        if (fragmentView.elevation == 0f) {
                            fragmentView.elevation = 8f
                        }
                    }

                    fragmentView.animate()
                            .setStartDelay(0L)
                            .setDuration(350L)
                            .setInterpolator(slide())
                            .translationX(direction * fragmentView.width.toFloat())
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    result.complete(true)
                                }
                            })
                            .apply {
                                if (SDK_INT >= LOLLIPOP) {
                                    // Holds the elevation at 8 on every frame of the slide.
                                    setUpdateListener { fragmentView.elevation = 8f }
                                }
                            }
                            .start()
                }
            }
            ExitAnimation.FADE_OUT -> {
                fragmentView.animate()
                        .setStartDelay(0L)
                        .setDuration(175L)
                        .setInterpolator(fade())
                        .alpha(0f)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                result.complete(true)
                            }
                        })
                        .apply {
                            if (SDK_INT >= LOLLIPOP) {
                                // Clears any update listener left on the view's animator by an
                                // earlier animation.
                                setUpdateListener(null)
                            }
                        }
                        .start()
            }
            // EXIT leaves the view unchanged, so the exit ends at once.
            ExitAnimation.EXIT -> result.complete(true)
        }
    }

    /**
     * Returns at once when there is no toolbar. With jumpToScroll true, the toolbar is animated
     * back to offset 0 and the content alpha toward the current scroll position; onViewCreated
     * passes false, and the enter path uses the default.
     */
    fun attachScrollListeners(jumpToScroll: Boolean = true) {
        val toolbar = toolbar ?: return

        // setOnScrollChangeListener holds one listener, so a repeat call replaces the earlier one.
        scrollView?.let { scrollView ->
            scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
                scrollToolbar(this, toolbar, scrollY, scrollY - oldScrollY)
            })
            if (jumpToScroll) {
                animateToolbarTo(toolbar, scrollView.scrollY)
            }
        }

        recyclerView?.let { rv ->
            // The listener of an earlier call is taken off, so each scroll moves the toolbar once.
            toolbarScrollListener?.let { rv.removeOnScrollListener(it) }
            rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // The recycler's scroll position comes from estimatedScrollY, given
                    // translationRange rounded to an Int.
                    scrollToolbar(this@BaseFragment, toolbar, recyclerView.estimatedScrollY(translationRange.roundToInt()), dy)
                }
            }.also { toolbarScrollListener = it })
            if (jumpToScroll) {
                animateToolbarTo(toolbar, rv.estimatedScrollY(translationRange.roundToInt()))
            }
        }
    }

    /**
     * The back button is visible only when the back stack holds more than one entry, for example
     * size 1 leaves it INVISIBLE, which still keeps its layout space.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backButton?.run {
            visibility =
                    if (((activity as? MainActivity)?.getBackStackSize() ?: 0) > 1) View.VISIBLE else View.INVISIBLE
        }
        backButton?.setOnClickListener { onBackClicked(it) }
        closeButton?.setOnClickListener { onDismissClicked(it) }

        // initially hide the view, so it can be moved/animated into place
        view.alpha = 0f
        // With scrollY 0 the clamp in scrollToolbar sets any stored offset to 0, so the toolbar is
        // fully shown and content alpha becomes 0 once laid out.
        view.whenLaidOut {
            toolbar?.let { scrollToolbar(this, it, 0, 0) }
        }


        // With no parked enter request the view is simply shown, as with NONE.
        pendingEnterTransition?.let {
            runAnimationTransition(it.animation, it.pushOperation, it.startTransition)
        } ?: applyEnterAnimation(view, EnterAnimation.NONE, push = true)

        // Cleared so a later recreation of the view does not replay the same animation.
        pendingEnterTransition = null

        attachScrollListeners(false)
        // complete returns false on an already completed Deferred, so viewReady reflects only the
        // first view created.
        viewReady.complete(Unit)
    }

    override fun onDestroyView() {
        // Anything waiting on the exit result sees false when the view goes away.
        exitResult.complete(false)
        exitResult = CompletableDeferred()
        super.onDestroyView()
    }

    open fun onBackClicked(view: View) {
        (activity as? MainActivity)?.popBackStack()
    }

    enum class EnterAnimation {
        NONE, SLIDE_IN, FADE_IN, ENTER, PAGE_CHANGED
    }

    enum class ExitAnimation {
        SLIDE_OUT, FADE_OUT, EXIT
    }

    /**
     * Supplies the Deferred that both animateEnter and animateExit wait on before animating.
     */
    interface TransitionCoordinator {
        val transition: Deferred<*>
    }

    /**
     * Holds the arguments of an animateEnter call made before the view existed.
     */
    internal data class DelayedEnterTransition(
            val animation: EnterAnimation,
            val pushOperation: Boolean,
            val startTransition: Deferred<*>)

    class NoViewException : Exception()

    /**
     * Last alpha given to fadeViews; animateToolbarTo interpolates from it.
     */
    private var contentAlpha = 1f

    /**
     * Views whose alpha follows the scroll; empty by default, so nothing fades.
     */
    protected open val fadeViews: List<View> = listOf()

    private fun setContentAlpha(alpha: Float) {
        contentAlpha = alpha
        fadeViews.forEach { it.alpha = alpha }
    }

    private var translationAnimator: ValueAnimator? = null
    private var toolbarScrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Scroll distance over which content alpha goes from 0 to 1; with the default 1 a single pixel
     * of scroll gives full alpha.
     */
    protected open val translationRange: Float = 1f

    /**
     * 0 means the toolbar is fully shown; negative values shift it up, by at most its height.
     */
    private var toolbarTranslationY = 0f

    override fun onSaveInstanceState(outState: Bundle) {
        // Only a nonzero offset is written; on restore a missing key reads as 0.
        if (toolbarTranslationY != 0f) {
            outState.putFloat("toolbarTranslationY", toolbarTranslationY)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedState: Bundle?) {
        super.onViewStateRestored(savedState)
        val toolbar = toolbar ?: return
        // Without saved state the in-memory offset is reused, such as when the view is recreated
        // from the back stack.
        val translation = savedState?.getFloat("toolbarTranslationY", 0f) ?: toolbarTranslationY
        toolbarTranslationY = translation
        toolbar.translationY = translation
        // The scroll view is read first, then the recycler view; with neither the scroll counts as
        // 0.
        val scrollY = scrollView?.scrollY ?: recyclerView?.estimatedScrollY(translationRange.roundToInt())
        val scrollHeight = (scrollY ?: 0) + toolbar.translationY

        setContentAlpha(normalizeTranslation(scrollHeight))
    }

    private fun animateToolbarTo(toolbar: View, scrollY: Int) {
        // A running animation is left to finish; an idle one is cancelled and dropped.
        if (translationAnimator?.isStarted == true) return
        translationAnimator?.cancel()
        translationAnimator = null

        // Alpha moves linearly from its starting value to a target set by scrollY alone, since the
        // toolbar ends at 0. Example: start 0.2, scrollY 50, range 100 gives target 0.5, and at
        // half the animation alpha is 0.35.
        val alpha = contentAlpha
        // the toolbar ends at translation 0
        val scrollHeight = scrollY.toFloat()
        val targetHeight = scrollHeight
        val targetAlpha = normalizeTranslation(targetHeight)

        translationAnimator = ValueAnimator.ofFloat(toolbar.translationY, 0f).apply {
            addUpdateListener {
                val value = animatedValue as Float
                toolbar.translationY = value

                setContentAlpha(alpha + (targetAlpha - alpha) * animatedFraction)
            }
            start()
        }
    }

    /**
     * Clamps translation / translationRange to 0..1, for example with range 200, 300 gives 1.5 and
     * so 1, and -10 gives 0.
     */
    private fun normalizeTranslation(translation: Float) = (translation / translationRange).let {
        when {
            it < 0f -> 0f
            it > 1f -> 1f
            else -> it
        }
    }

    /**
     * Cancels any toolbar animation first so direct scrolling wins. When the toolbar is not
     * attached, its height is replaced by the magnitude of the current offset, which keeps that
     * offset inside the clamp. Example with height 56: at scrollY 20 with delta 20 the offset goes
     * 0 to -20; at scrollY 70 with delta 50 the raw value -70 is clamped to -56; a delta of -10
     * then gives -46. Near the top, at scrollY 10, the toolbar can hide no more than 10.
     */
    private fun scrollToolbar(fragment: BaseFragment, toolbar: View, scrollY: Int, delta: Int) {
        fragment.translationAnimator?.cancel()
        fragment.translationAnimator = null

        val size = (if (ViewCompat.isAttachedToWindow(toolbar)) toolbar.height else -fragment.toolbarTranslationY.roundToInt())
        val value = fragment.toolbarTranslationY - delta

        fragment.toolbarTranslationY = when {
            value < -min(scrollY, size) -> -min(scrollY, size).toFloat()
            value > 0 -> 0f
            else -> value
        }

        toolbar.translationY = fragment.toolbarTranslationY

        // Compute new content alpha
        val scrollHeight = scrollY + fragment.toolbarTranslationY
        fragment.setContentAlpha(fragment.normalizeTranslation(scrollHeight))
    }

    /**
     * Handles the close button; the clicked view is not used.
     */
    private fun onDismissClicked(view: View) {
        SupercellId.dismiss()
    }

    companion object
}
