/*
 * Builds the bitmaps and drawables for small UI graphics: a direction-aware arrow, circular
 * avatars, country flags and an overlapping row of avatars. Avatars and flags both come from
 * sprite atlases. A remote-config string list maps a name or region code to a cell index, and
 * cropAtlasCell cuts that cell out. Avatars then get a gradient backdrop from applyGradient and a
 * circular mask, while flags have their empty right edge trimmed. withPixelBytes hands over the
 * same gradient-backed pixels as raw bytes, and createAvatarStack combines drawables that were
 * built earlier into one bitmap.
 */
package com.sellerex.id.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.background.VectorIcon
import java.nio.ByteBuffer

object BitmapUtils {

    fun createRegisterArrow(context: Context): Bitmap {
        val vectorIcon = VectorIcon(
            name = "RegisterArrow",
            width = 14f * DensityValues.density,
            height = 14f * DensityValues.density,
            paths = *arrayOf(
                Path().apply {
                    M(5, 1).L(9, 5.5f).L(5, 10)
                    pxToDp()
                } to Paint().apply {
                    isAntiAlias = true
                    style = Paint.Style.STROKE
                    strokeWidth = 1.5f * DensityValues.density
                    color = ContextCompat.getColor(context, R.color.text_blue)
                }
            )
        )

        // The bitmap size comes from the dimension resource, and the icon is given the whole
        // canvas as its bounds.
        val arrowSize = context.resources.getDimensionPixelSize(R.dimen.authentication_register_now_arrow_size)
        val bitmap = Bitmap.createBitmap(arrowSize, arrowSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        vectorIcon.setBounds(0, 0, canvas.width, canvas.height)
        vectorIcon.draw(canvas)

        // Flip the arrow to the right direction
        val scaleX = if (SupercellId.sharedServices.config.isRTL) -1f else 1f
        val matrix = Matrix().apply {
            postScale(scaleX, 1f)
        }
        // Creating a new bitmap through the matrix applies the mirror: in right-to-left layouts
        // scaleX -1 flips the chevron horizontally, and in left-to-right layouts the identity
        // matrix leaves it unchanged.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    fun getAvatarDrawable(avatarAtlas: Drawable, name: String, colorGradientStart: Int, colorGradientEnd: Int, resources: Resources): Drawable? {
        val namesList = SupercellId.remoteConfiguration.getStringList(RemoteConfigKey.NAMES)
        // A missing NAMES list and an unknown name both give -1, which cropAtlasCell turns into
        // null, so the caller gets no drawable.
        val avatarIndex = namesList?.indexOf(name) ?: -1

        // The avatar atlas is read as 10 columns of 90 by 90 cells, so index 23 is column 3, row
        // 2.
        return cropAtlasCell(avatarAtlas, avatarIndex, 10, 90, 90)?.let {
            createRoundedDrawable(it, colorGradientStart, colorGradientEnd, resources)
        }
    }

    fun createRoundedDrawable(bitmap: Bitmap, colorGradientStart: Int, colorGradientEnd: Int, resources: Resources): Drawable {
        // The gradient fills the avatar's transparent pixels before the circular clip, so the
        // circle shows colour instead of holes.
        val avatarBitmap = applyGradient(bitmap, colorGradientStart, colorGradientEnd)

        val drawable = RoundedBitmapDrawableFactory.create(resources, avatarBitmap)
        drawable.isCircular = true
        return drawable
    }

    fun withPixelBytes(bitmap: Bitmap, colorGradientStart: Int, colorGradientEnd: Int, callback: (pixelBytes: ByteArray, size: Int, width: Int, height: Int) -> Unit) {
        // The buffer holds rowBytes times height bytes, which is the full pixel data including any
        // row padding.
        val size = bitmap.rowBytes * bitmap.height
        val byteBuffer = ByteBuffer.allocate(size)
        applyGradient(bitmap, colorGradientStart, colorGradientEnd).copyPixelsToBuffer(byteBuffer)
        // The callback receives the buffer's backing array directly, along with its byte length
        // and the pixel dimensions.
        callback(byteBuffer.array(), size, bitmap.width, bitmap.height)
    }

    fun createAvatarStack(drawables: Array<Drawable?>): Bitmap {
        val numAvatars = drawables.size
        // Sizes are whole multiples of the density rounded up. For example, density 2.625 gives 3,
        // so avatars are 54 px, the overlap is 9 px and the gap ring is 3 px.
        val displayDensity = kotlin.math.ceil(1 * DensityValues.density).toInt()
        val avatarSize = displayDensity * 18
        val overlapSize = displayDensity * 3
        val borderSize = displayDensity * 1

        // Each avatar after the first adds its width minus the overlap, so three avatars at factor
        // 3 give 9 + 3 * 45 = 144 px. With no drawables the bitmap is only the overlap width and
        // stays empty.
        val widthInPixels = overlapSize + numAvatars * (avatarSize - overlapSize)
        val resultBitmap = Bitmap.createBitmap(widthInPixels, avatarSize, Bitmap.Config.ARGB_8888)
        val resultCanvas = Canvas(resultBitmap)

        val clear = Paint()
        clear.isAntiAlias = true
        clear.color = Color.TRANSPARENT
        clear.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        for (i in 0 until numAvatars) {
            // A circle one border wider than the avatar is cleared before the avatar is drawn.
            // This cuts a transparent ring into the previous avatar, so each later avatar sits on
            // top with a visible gap. Clearing after drawing would erase the new avatar.
            val posX = i * (avatarSize - overlapSize)

            // Padding
            resultCanvas.drawCircle(
                posX + avatarSize / 2f,
                avatarSize / 2f,
                avatarSize / 2f + borderSize,
                clear)

            // Avatar
            drawables[i]?.setBounds(posX, 0, posX + avatarSize, avatarSize)
            // A null entry leaves only the cleared slot, and the spacing of the other avatars
            // stays the same.
            drawables[i]?.draw(resultCanvas)
        }
        return resultBitmap
    }

    /**
     * Returns a new bitmap with the source's size and config, and the source itself is not
     * changed.
     */
    private fun applyGradient(bitmap: Bitmap, colorGradientStart: Int, colorGradientEnd: Int): Bitmap {
        val resultBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, bitmap.config)
        val resultCanvas = Canvas(resultBitmap)
        val color = Paint()
        color.isDither = true

        color.shader = LinearGradient(
            0f,
            0f,
            bitmap.width.toFloat(),
            bitmap.height.toFloat(),
            colorGradientStart,
            colorGradientEnd,
            Shader.TileMode.CLAMP
        )

        resultCanvas.drawPaint(color)
        // The source is drawn over the filled gradient with no paint, so its opaque pixels cover
        // the gradient and its transparent ones let it show through.
        resultCanvas.drawBitmap(bitmap, 0f, 0f, null)
        return resultBitmap
    }

    fun getFlagDrawable(regionCode: String, flagAtlas: Drawable, resources: Resources): Drawable? {
        val namesList = SupercellId.remoteConfiguration.getStringList(RemoteConfigKey.SMS_REGIONS)
        val flagIndex = namesList?.indexOf(regionCode) ?: -1

        // Flags come from a 15-column atlas of 24 by 16 cells, indexed by the region code's
        // position in the SMS_REGIONS list.
        return cropAtlasCell(flagAtlas, flagIndex, 15, 24, 16)?.let {
            BitmapDrawable(resources, it.trimTransparentRight())
        }
    }

    fun cropAtlasCell(atlas: Drawable, index: Int, atlasColumns: Int, cellWidth: Int, cellHeight: Int): Bitmap?  = when {
        // A negative index, or any drawable that is not a BitmapDrawable, yields null.
        index >= 0 && atlas is BitmapDrawable -> {
            // scale is the real cell width divided by the nominal cell width. A 2160 px atlas with
            // 10 columns of nominal width 90 gives 2.4, so index 23 (column 3, row 2) starts at
            // 648, 432 and is 216 px square.
            val scale = atlas.bitmap.width / atlasColumns.toFloat() / cellWidth
            val col = index % atlasColumns
            val row = index / atlasColumns
            Bitmap.createBitmap(
                atlas.bitmap,
                (col * cellWidth * scale).toInt(),
                (row * cellHeight * scale).toInt(),
                (cellWidth * scale).toInt(),
                (cellHeight * scale).toInt()
            )
        }
        else -> null
    }

    private fun Bitmap.trimTransparentRight(): Bitmap {
        // A cell with no visible pixel keeps its width.
        var maxX = width - 1
        val pixels = IntArray(width * height)
        getPixels(pixels, 0, width, 0, 0, width, height)

        // Columns are scanned from the right, and the first column holding any nonzero pixel sets
        // maxX. A pixel counts as empty only when its whole ARGB value is 0.
        x@for (x in width - 1 downTo 0) {
            for (y in height - 1 downTo 0) {
                if (pixels[y * width + x] != 0) {
                    maxX = x
                    break@x
                }
            }
        }

        // For a 24 px wide flag whose rightmost visible column is 20, the result is 21 px wide.
        return if (maxX == width - 1) { // no need to change
            this
        } else {
            Bitmap.createBitmap(this, 0, 0, maxX + 1, height) // create new bitmap
        }
    }
}
