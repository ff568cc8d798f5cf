package com.sellerex.id.ui

import android.view.View
import com.sellerex.id.animation.Interpolators
import kotlinx.coroutines.CompletableDeferred

/**
 * Base of the navigation fragments (back and close buttons) that BackStack puts into the
 * navigation container. Its buttons fade in with the enter animation and out with the exit
 * animation, except the shared elements: views whose ids the old and the new navigation fragment
 * both have stay as they are.
 */
abstract class ContentFragment : BaseFragment() {

    /** The back button, for navigation fragments that have one. */
    open val navigationBackView: View? = null

    /** The view ids shared with the navigation fragment this one replaces or is replaced by. */
    var sharedElements: Set<Int> = emptySet()

    /** Completed once the enter animation has been started. */
    var pendingTransition: CompletableDeferred<Boolean>? = null

    private var animatedViews: List<View?> = emptyList()
    private var contentFadeViews: List<View?> = emptyList()

    override val fadeViews: List<View>
        get() = contentFadeViews.filterNotNull()

    /** The views that animateIn and animateOut move by default. */
    fun setAnimatedViews(views: List<View?>) {
        animatedViews = views
    }

    /** The views that follow the content alpha and that animateIn and animateOut move by default. */
    fun setFadeViews(views: List<View?>) {
        contentFadeViews = views
        animatedViews = views
    }

    private fun isShared(view: View): Boolean = view.id != View.NO_ID && view.id in sharedElements

    open fun animateIn(view: View) {
        animatedViews.filterNotNull().filter { !isShared(it) }.forEach {
            it.alpha = 0f
            it.animate().alpha(1f).setDuration(300L).setInterpolator(Interpolators.fade()).start()
        }
    }

    open fun animateOut(view: View) {
        animatedViews.filterNotNull().filter { !isShared(it) }.forEach {
            it.animate().alpha(0f).setDuration(150L).setInterpolator(Interpolators.fade()).start()
        }
    }

    override fun applyEnterAnimation(fragmentView: View, animation: EnterAnimation, push: Boolean) {
        super.applyEnterAnimation(fragmentView, animation, push)
        if (animation != EnterAnimation.NONE && animation != EnterAnimation.PAGE_CHANGED) {
            animateIn(fragmentView)
        }
        pendingTransition?.complete(true)
        pendingTransition = null
    }

    override fun applyExitAnimation(fragmentView: View, animation: ExitAnimation, pushOperation: Boolean, result: CompletableDeferred<Boolean>) {
        if (animation != ExitAnimation.EXIT) {
            animateOut(fragmentView)
        }
        super.applyExitAnimation(fragmentView, animation, pushOperation, result)
    }

    companion object {
        const val ARGS_KEY_SYSTEM = "system"
    }
}
