package com.sellerex.id.util

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.core.view.ViewCompat
import androidx.core.view.doOnLayout
import androidx.core.widget.NestedScrollView
import com.sellerex.id.background.SwitchTrackFactory

/**
 * The layout params as margin params, or null when the parent gives plain ones.
 */
val View.marginParams: ViewGroup.MarginLayoutParams?
    get() = layoutParams as? ViewGroup.MarginLayoutParams

/**
 * The view's frame in screen coordinates.
 */
fun View.rectOnScreen(): Rect {
    val location = IntArray(2)
    getLocationOnScreen(location)
    return Rect(location[0], location[1], location[0] + width, location[1] + height)
}

/**
 * The nearest ancestor with the given id, or null.
 */
fun View.findInsetParent(id: Int): View? {
    var ancestor: Any? = parent
    while (ancestor is View) {
        if (ancestor.id == id) return ancestor
        ancestor = ancestor.parent
    }
    return null
}

/**
 * Pads the view with the system window insets picked by flags (1 top, 2 bottom, 4/8 right and
 * 16/32 left, the pair chosen by layout direction) while it is attached.
 */
fun View.insetSystemWindow(flags: Int, force: Boolean = false, parentId: Int = 0) {
    val updater = PaddingInsetUpdater(flags, force, parentId)
    addOnAttachStateChangeListener(updater)
    if (ViewCompat.isAttachedToWindow(this)) updater.onViewAttachedToWindow(this)
}

/**
 * Scrolls the focused child back into view above the bottom padding (or the given bottom amount).
 */
fun ScrollView.adjustScroll(bottom: Int? = null) {
    post {
        val focused = findFocus() ?: return@post
        val rect = Rect().also { focused.getDrawingRect(it); offsetDescendantRectToMyCoords(focused, it) }
        val visibleBottom = scrollY + height - (bottom ?: paddingBottom)
        if (rect.bottom > visibleBottom) smoothScrollBy(0, rect.bottom - visibleBottom)
    }
}

fun NestedScrollView.adjustScroll(bottom: Int? = null) {
    post {
        val focused = findFocus() ?: return@post
        val rect = Rect().also { focused.getDrawingRect(it); offsetDescendantRectToMyCoords(focused, it) }
        val visibleBottom = scrollY + height - (bottom ?: paddingBottom)
        if (rect.bottom > visibleBottom) smoothScrollBy(0, rect.bottom - visibleBottom)
    }
}

/**
 * Runs action once the view is laid out: at once when it already is, else after its next layout.
 */
fun View.whenLaidOut(action: () -> Unit) = doOnLayout { action() }

/**
 * The view's top padding; setting it keeps the other paddings.
 */
var View.topPadding: Int
    get() = paddingTop
    set(value) = setPadding(paddingLeft, value, paddingRight, paddingBottom)

/**
 * The view's bottom padding; setting it keeps the other paddings.
 */
var View.bottomPadding: Int
    get() = paddingBottom
    set(value) = setPadding(paddingLeft, paddingTop, paddingRight, value)

/**
 * Draws an inner shadow over the view's background: black at the given alpha, blurred and moved
 * by dx, dy, inside the rounded rect of the given corner radius (all but alpha in dp).
 */
fun View.addInnerShadow(dx: Float, dy: Float, blur: Float, alpha: Float, radius: Float) {
    val density = DensityValues.density
    val shadow = SwitchTrackFactory.createTrackDrawable(resources, Color.TRANSPARENT,
            dx * density, dy * density, blur * density, alpha, radius * density)
    background = background?.let { LayerDrawable(arrayOf(it, shadow)) } ?: shadow
    // The shadow's blur draws only in software before API 28.
    setLayerType(ViewUtils.layerType(this), null)
}
