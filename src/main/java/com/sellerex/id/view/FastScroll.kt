package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import kotlin.math.max
import kotlin.math.min

/**
 * A scroll bar beside a RecyclerView. Its thumb (fastscroll_thumb) is sized to the visible share of
 * the list and follows the scroll position; the bar shows while the list scrolls and hides again
 * a moment after.
 */
internal class FastScroll @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val hideRunnable = FastScrollRunnable(this)
    private val scrollListener = FastScrollScrollListener(this)
    private val adapterObserver = FastScrollAdapterObserver(this)
    private var recyclerView: RecyclerView? = null

    init {
        addView(ImageView(context).apply {
            id = R.id.fastscroll_thumb
            setImageResource(R.drawable.fastscroll_thumb)
            scaleType = ImageView.ScaleType.FIT_XY
        }, LayoutParams(LayoutParams.MATCH_PARENT, 0))
        alpha = 0f
    }

    /** Follows the list: its scrolling moves the thumb and a change of its items resizes it. */
    fun setRecyclerView(list: RecyclerView) {
        recyclerView?.removeOnScrollListener(scrollListener)
        recyclerView?.adapter?.unregisterAdapterDataObserver(adapterObserver)
        recyclerView = list
        list.addOnScrollListener(scrollListener)
        list.adapter?.registerAdapterDataObserver(adapterObserver)
        updateThumb()
    }

    fun updateThumb() {
        recyclerView?.let { post(FastScrollThumbUpdater(it, this)) }
    }

    /** Shows the bar with the thumb's top at y, kept inside the bar. */
    fun setThumbPosition(y: Float) {
        val thumb = findViewById<ImageView>(R.id.fastscroll_thumb)
        thumb.translationY = max(0f, min(y, (height - thumb.height).toFloat()))
        animate().cancel()
        alpha = 1f
        removeCallbacks(hideRunnable)
        postDelayed(hideRunnable, HIDE_DELAY_MILLIS)
    }

    fun hideScrollbar() {
        animate().alpha(0f).setDuration(HIDE_DURATION_MILLIS).start()
    }

    private companion object {
        const val HIDE_DELAY_MILLIS = 1000L
        const val HIDE_DURATION_MILLIS = 300L
    }
}
