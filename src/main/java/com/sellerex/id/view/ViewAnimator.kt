/*
 * A FrameLayout that shows one child at a time and cross-fades between children, animating its own
 * height when the displayed child changes. setDisplayedChild fades the old child out over 100 ms
 * and the new one in after a 100 ms delay, and starts a 200 ms ValueAnimator. onMeasure blends the
 * previous height toward the new child's height by that animator's fraction. The add and remove
 * overrides keep displayedChild on the same child or a valid one. Once empty, the view resets so
 * the next display is instant.
 */
package com.sellerex.id.view

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.math.roundToInt

/**
 * Each transition is timed along the [ValueAnimator], where
 * - 0% (0.0f) indicates the current view (fade out)
 * - 50% (0.5f) indicates the new view (fade in) and the halfway of the animated height value
 * - 100% (1.0f) is the end of both the alpha value and the animated height value.
 */
open class ViewAnimator(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var displayedChild = 0
    /**
     * Getting returns null when there are no children; setting a view that is not a child is
     * ignored.
     */
    var currentView: View? get() = getChildAt(displayedChild)
        set(value) {
            val newIndex = indexOfChild(value)
                .takeIf { it > -1 }
                ?: return
            setDisplayedChild(newIndex)
        }


    //region Transitions
    private var previousHeight = 0
    private var suppressAnimation = false
    private var firstDisplay = true
    private var transitionAnimator: ValueAnimator? = null

    private fun setDisplayedChild(index: Int) {

        displayedChild = index
        // Out-of-range indices wrap: with 3 children, 3 becomes 0 and -1 becomes 2.
        if (displayedChild >= childCount) {
            displayedChild = 0
        } else if (displayedChild < 0) {
            displayedChild = childCount - 1
        }
        val whichChild = displayedChild

        // Clear out old animations
        val animate = !(firstDisplay && !suppressAnimation)
        for (i in 0 until childCount) {
            getChildAt(i)!!.apply {
                if (i == whichChild) {
                    if (animate) {
                        // The 100 ms start delay lets the outgoing child's 100 ms fade-out finish
                        // first.
                        animate()
                            .setDuration(100)
                            .alpha(1f)
                            .setListener(null)
                            .setStartDelay(100)
                            .start()

                    } else {
                        animate().cancel()
                        alpha = 1f
                    }
                    visibility = View.VISIBLE
                    firstDisplay = false
                } else {
                    // Only a visible child fades out; other children are hidden at once at alpha
                    // 0, so a later fade-in starts from transparent.
                    if (animate && visibility == View.VISIBLE) {
                        animate()
                            .setDuration(100)
                            .alpha(0f)
                            .setListener(HideOnAnimationEndListener(this)).start()
                    } else {
                        animate().cancel()
                        alpha = 0f
                        visibility = View.GONE
                    }
                }
            }
        }
        // Any running height animation is cancelled, so only one animator drives the blend in
        // onMeasure.
        transitionAnimator?.cancel()
        transitionAnimator = null
        if (animate) {
            // The height before the switch is the value that onMeasure blends from.
            previousHeight = height
            ValueAnimator.ofFloat(0f, 1f)
                .apply {
                    duration = 200
                    addUpdateListener(ViewAnimatorUpdateListener(this@ViewAnimator))
                    addListener(ViewAnimatorEndListener(this@ViewAnimator))
                    start()
                }
                .also { this.transitionAnimator = it }
        }
    }
    //endregion


    //region Configuration
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Width keeps FrameLayout's measurement; only the height is replaced.
        val animator = transitionAnimator
        val width = measuredWidth
        var height =
            if (currentView != null) {
                currentView!!.measuredHeight
            } else {
                0
            }

        if (animator != null) {
            val animationFraction = animator.animatedFraction
            // The blend is linear: going from 100 px to a 300 px child at fraction 0.25 gives 100
            // + 200 × 0.25 = 150 px. With no animator, the child's height is used directly.
            height = (previousHeight + (height - previousHeight) * animationFraction).roundToInt()
        }
        setMeasuredDimension(width, height)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Cancelling here stops the blend, so the next measure uses the displayed child's height
        // at once.
        transitionAnimator?.cancel()
        transitionAnimator = null
        super.onConfigurationChanged(newConfig)
    }
    //endregion


    //region Child Handling
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        // The first child starts visible and any later one starts hidden; setDisplayedChild below
        // may change this.
        if (childCount == 1) {
            child.visibility = View.VISIBLE
        } else {
            child.visibility = View.GONE
        }
        // Inserting at or before the displayed index shifts that index up, so the same child is
        // shown again at its new index, and that call may animate. An index of -1 appends and
        // never shifts.
        if (index >= 0 && displayedChild >= index) {
            setDisplayedChild(displayedChild + 1)
        }
    }

    override fun removeAllViews() {
        super.removeAllViews()
        displayedChild = 0
        firstDisplay = true
    }

    override fun removeView(view: View) {
        val index = indexOfChild(view)
        // Views that are not children are ignored.
        if (index >= 0) {
            removeViewAt(index)
        }
    }

    override fun removeViewAt(index: Int) {
        super.removeViewAt(index)
        val childCount = childCount
        // If the view is now empty, it resets to first display. If the displayed last child was
        // removed, the new last child is shown. If the displayed child itself was removed, the
        // child that slid into its index is shown.
        if (childCount == 0) {
            displayedChild = 0
            firstDisplay = true
        } else if (displayedChild >= childCount) {
            setDisplayedChild(childCount - 1)
        } else if (displayedChild == index) {
            setDisplayedChild(displayedChild)
        } else if (displayedChild > index) {
            // The displayed child moved down by one; it stays displayed.
            displayedChild -= 1
        }
    }

    override fun removeViewInLayout(view: View) {
        // Routed through removeView so the displayed index is maintained.
        removeView(view)
    }

    override fun removeViews(start: Int, count: Int) {
        super.removeViews(start, count)
        if (childCount == 0) {
            displayedChild = 0
            firstDisplay = true
        } else if (displayedChild >= start && displayedChild < start + count) {
            // A removed range that held the displayed child shows whatever now sits at that index,
            // wrapping to 0 past the end. For example, with 5 children showing index 4,
            // removeViews(3, 2) leaves 3 children and shows index 0.
            setDisplayedChild(displayedChild)
        } else if (displayedChild >= start + count) {
            // Children after the removed range shift down by count, and the same child stays
            // displayed.
            displayedChild -= count
        }
    }

    override fun removeViewsInLayout(start: Int, count: Int) {
        // Routed through removeViews so the displayed index is maintained.
        removeViews(start, count)
    }
    //endregion


    override fun getBaseline(): Int {
        val view = currentView
        return view?.baseline ?: super.getBaseline()
    }

    /**
     * Reports this view to accessibility services as the platform ViewAnimator class.
     */
    override fun getAccessibilityClassName(): CharSequence =
        android.widget.ViewAnimator::class.java.name

}
