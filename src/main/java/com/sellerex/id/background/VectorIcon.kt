/*
 * Draws one or more path and paint pairs that are laid out in a width-by-height space, scaling
 * them to fill the bounds with independent x and y scale. On draw the scaled paths are rasterized
 * once into a bitmap, and that bitmap is shared through a weak-valued cache keyed by icon name and
 * bounds size, so icons with the same name and size reuse it. Alpha and tint are applied through a
 * separate paint when the bitmap is drawn. The companion factories build the fixed icons, each
 * with its own cache name.
 */
package com.sellerex.id.background

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.sellerex.id.R
import com.sellerex.id.util.DensityValues
import com.sellerex.id.util.z
import com.sellerex.id.util.h
import com.sellerex.id.util.l
import com.sellerex.id.util.m
import com.sellerex.id.util.M
import com.sellerex.id.util.pxToDp
import com.sellerex.id.util.v
import java.lang.ref.WeakReference
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The name serves as the cache key, so two icons sharing a name must draw the same paths with the
 * same paints.
 */
class VectorIcon(private val name: String,
                 private val width: Float,
                 private val height: Float,
                 vararg paths: Pair<Path, Paint>) : Drawable() {

    companion object {
        // Rendered bitmaps shared by all icons with the same name and size
        private val cache: HashMap<CacheKey, WeakReference<CacheValue>> = HashMap()

        fun createCross(context: Context): VectorIcon {
            val path = Path()
            path
                .M(14, 14)
                .l(15, 16)
                .m(-15, 0)
                .l(15, -16)

            path.pxToDp()

            val paint = Paint().apply {
                isAntiAlias = true
                style = Paint.Style.STROKE
                strokeWidth = 3 * DensityValues.density
                color = ContextCompat.getColor(context, R.color.white)
            }

            // The size is a multiple of DensityValues.density; onBoundsChange scales the paths
            // from this size to the real bounds.
            return VectorIcon("Cross", 43 * DensityValues.density, 44 * DensityValues.density, path to paint)
        }

        fun createIconFriendStatus(context: Context): VectorIcon {
            val path = Path()
            path
                .M(5, 8.6282f)
                .l(2.8957f, 2.3718f)
                .l(6.1043f, -5)

            path.pxToDp()
            val paint = Paint().apply {
                isAntiAlias = true
                style = Paint.Style.STROKE
                strokeWidth = 2 * DensityValues.density
                color = ContextCompat.getColor(context, R.color.white)
            }

            return VectorIcon("IconFriendStatus", 18 * DensityValues.density, 18 * DensityValues.density, path to paint)
        }

        fun createIconFriendStatusAdd(context: Context): VectorIcon {
            val path = Path()
            path
                .M(4, 9)
                .l(10, 0)
            // Both strokes go into one path and are drawn with the one paint.
            path
                .M(9, 4)
                .l(0, 10)

            path.pxToDp()
            val paint = Paint().apply {
                isAntiAlias = true
                style = Paint.Style.STROKE
                strokeWidth = 2 * DensityValues.density
                color = ContextCompat.getColor(context, R.color.white)
            }

            return VectorIcon("IconFriendStatusAdd", 18 * DensityValues.density, 18 * DensityValues.density, path to paint)
        }

        fun createIconFriendStatusPending(context: Context): VectorIcon {
            val path = Path()
            path
                .M(4, 9)
                .l(10, 0)
            path
                .M(10, 5)
                .l(4, 4)
                .l(-4, 4)

            path.pxToDp()
            val paint = Paint().apply {
                isAntiAlias = true
                style = Paint.Style.STROKE
                strokeWidth = 2 * DensityValues.density
                color = ContextCompat.getColor(context, R.color.white)
            }

            return VectorIcon("IconFriendStatusPending", 18 * DensityValues.density, 18 * DensityValues.density, path to paint)
        }

        fun createIconFriendStatusReceived(context: Context): VectorIcon {
            val path = Path()
            path
                .M(8.1f, 14)
                .h(1.8f)
                .v(-2)
                .h(-1.8f)
                .z()
            path
                .M(8.15f, 10.8f)
                .l(-0.25f, -6.8f)
                .h(2.2f)
                .l(-0.25f, 6.8f)
                .z()

            path.pxToDp()
            // Filled, so it adds no stroke margin to the bitmap bounds.
            val paint = Paint().apply {
                isAntiAlias = true
                style = Paint.Style.FILL
                color = ContextCompat.getColor(context, R.color.white)
            }

            return VectorIcon("IconFriendStatusReceived", 18 * DensityValues.density, 18 * DensityValues.density, path to paint)
        }

        fun createExclamationMark(context: Context): VectorIcon {
            val path = Path().apply {
                addOval(RectF(0f, 0f, 18f, 18f), Path.Direction.CCW)
            }

            path.pxToDp()
            val paint = Paint().apply {
                isAntiAlias = true
                style = Paint.Style.FILL
                color = ContextCompat.getColor(context, R.color.indicator_pink)
            }

            val markPath = Path()
            markPath
                .M(8.1f, 14)
                .h(1.8f)
                .v(-2)
                .h(-1.8f)
                .z()
            markPath
                .M(8.15f, 10.8f)
                .l(-0.25f, -6.8f)
                .h(2.2f)
                .l(-0.25f, 6.8f)
                .z()

            markPath.pxToDp()
            val markPaint = Paint().apply {
                isAntiAlias = true
                style = Paint.Style.FILL
                color = ContextCompat.getColor(context, R.color.white)
            }

            // Pairs are drawn in list order, so the white mark lands on top of the pink oval.
            return VectorIcon("ExclamationMark", 18 * DensityValues.density, 18 * DensityValues.density, path to paint, markPath to markPaint)
        }
    }

    /**
     * originalPath is never changed; path holds its scaled copy and is rewritten on each bounds
     * change.
     */
    private class PathEntry(val originalPath: Path, val path: Path, val paint: Paint)
    /**
     * Data class, so equal name and size find the same entry.
     */
    private data class CacheKey(val name: String, val width: Int, val height: Int)
    /**
     * left and top are where the bitmap's origin sits relative to the bounds; the size fields
     * detect when the bounds have been resized.
     */
    private data class CacheValue(val bitmap: Bitmap,
                                  val left: Float,
                                  val top: Float,
                                  val boundsWidth: Int,
                                  val boundsHeight: Int)

    private val paths =
            paths.map { pathPair ->
                PathEntry(pathPair.first, Path(pathPair.first), pathPair.second)
            }

    private val matrix = Matrix()
    private var tintList: ColorStateList? = null
    /**
     * The color last turned into a filter, used to skip rebuilding the same filter.
     */
    private var tintColor: Int? = null

    /**
     * Assigning colorFilter goes through setColorFilter, so it replaces any filter set from
     * outside, and a null color clears it.
     */
    private fun applyTint(color: Int?) {
        if (tintColor != color) {
            tintColor = color
            colorFilter =
                    color?.let {
                        PorterDuffColorFilter(
                                it,
                                PorterDuff.Mode.SRC_IN
                        )
                    }
        }
    }

    private val paint = Paint()
    /**
     * The strong reference that keeps the shared cache entry from being cleared.
     */
    private var cachedState: CacheValue? = null

    override fun draw(canvas: Canvas) {
        val boundsWidth = bounds.width()
        val boundsHeight = bounds.height()

        // Empty or negative bounds draw nothing and build no bitmap.
        if (boundsWidth <= 0 || boundsHeight <= 0) return

        var cachedState = cachedState
        // A size change means the paths were rescaled, so the bitmap for the new size is looked up
        // or built.
        if (cachedState == null || cachedState.boundsWidth != boundsWidth || cachedState.boundsHeight != boundsHeight) {
            val cacheKey = CacheKey(name, boundsWidth, boundsHeight)
            // Null both when the key is absent and when its bitmap has already been freed.
            cachedState = cache[cacheKey]?.get()
            if (cachedState == null) {
                // Union of all path bounds, grown by half of the widest stroke
                val pathBounds = RectF()
                var strokeInset = 0f
                var bounds: RectF? = null
                for (entry in paths) {
                    // With exact set to false the bounds come from control points, so they can be
                    // larger than the drawn shape.
                    entry.path.computeBounds(pathBounds, false)
                    if (entry.paint.style != Paint.Style.FILL) {
                        // Any style other than FILL strokes, and half the stroke width falls
                        // outside the path.
                        strokeInset = max(strokeInset, entry.paint.strokeWidth * 0.5f)
                    }
                    val union = bounds
                    if (union != null) {
                        union.left = min(union.left, pathBounds.left)
                        union.top = min(union.top, pathBounds.top)
                        union.right = max(union.right, pathBounds.right)
                        union.bottom = max(union.bottom, pathBounds.bottom)
                    } else {
                        bounds = RectF(pathBounds)
                    }
                }
                // A negative inset grows the rectangle on each side.
                bounds?.inset(-strokeInset, -strokeInset)
                val left = floor(bounds?.left ?: 0f)
                val top = floor(bounds?.top ?: 0f)
                // Example: union (3.2, 4.0, 17.6, 15.5) with a 2px stroke grows to (2.2, 3.0,
                // 18.6, 16.5), giving left 2, top 3, width 19 − 2 = 17 and height 17 − 3 = 14.
                // With no paths at all, the bitmap takes the bounds size at offset 0.
                val width = bounds?.let { (ceil(it.right) - floor(it.left)).toInt() } ?: boundsWidth
                val height = bounds?.let { (ceil(it.bottom) - floor(it.top)).toInt() } ?: boundsHeight
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                // Shifts the paths so that the union's corner lands on the bitmap's origin.
                canvas.translate(-left, -top)

                paths.forEach { entry ->
                    canvas.drawPath(entry.path, entry.paint)
                }
                cachedState = CacheValue(bitmap, left, top, boundsWidth, boundsHeight).also {
                    cache[cacheKey] = WeakReference(it)
                }
            }
            // Stored even when taken from the cache, so this icon keeps the entry alive.
            this.cachedState = cachedState
        }
        // The bitmap is shared, so alpha and tint are applied through this paint at draw time and
        // never baked into the bitmap.
        // The paths are laid out from (0, 0), so the bitmap moves with the bounds' offset.
        canvas.drawBitmap(cachedState.bitmap, bounds.left + cachedState.left, bounds.top + cachedState.top, paint)
    }

    override fun setAlpha(alpha: Int) {
        this.paint.alpha = alpha
    }

    override fun getAlpha() = paint.alpha

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getColorFilter() = paint.colorFilter

    override fun getOpacity() = PixelFormat.TRANSLUCENT

    override fun getIntrinsicWidth() = width.roundToInt()

    override fun getIntrinsicHeight() = height.roundToInt()

    /**
     * setRectToRect with FILL scales x and y separately: a 54 by 54 layout in 108 by 81 bounds
     * scales x by 2 and y by 1.5.
     */
    override fun onBoundsChange(rect: Rect) {
        matrix.setRectToRect(
            RectF(0f, 0f, width, height), RectF(0f, 0f, rect.width().toFloat(), rect.height().toFloat()),
            Matrix.ScaleToFit.FILL
        )

        // Always transformed from the original, so repeated bounds changes do not compound the
        // scale.
        paths.forEach { entry ->
            entry.originalPath.transform(matrix, entry.path)
        }
    }

    override fun isStateful() = tintList?.isStateful == true

    /**
     * Reports a change only when the picked tint color differs, which is what makes the drawable
     * redraw.
     */
    override fun onStateChange(stateSet: IntArray): Boolean {
        val previousColor = tintColor
        applyTint(tintList?.run { getColorForState(stateSet, defaultColor) })
        return previousColor != tintColor
    }

    override fun setTintList(tintList: ColorStateList?) {
        if (this.tintList != tintList) {
            this.tintList = tintList
            // Picks the color for the current state right away, instead of waiting for the next
            // state change.
            applyTint(tintList?.run { getColorForState(state, defaultColor) })
        }
    }
}
