/*
 * A ViewPump interceptor that lets each view be inflated first and then applies custom XML
 * attributes to it. These attributes control system-window insets, press animation and sound, drop
 * and inner shadows, and, for image views, an icon built in code from paths and paints. intercept
 * hands the inflated view, its context and its attribute set to applyStyledAttributes. That method
 * changes the view in place and returns the same reference, which goes back into the inflate
 * result. It opens two typed arrays in turn, one for all views and one only for ImageView, and
 * recycles each in its own finally block.
 */
package com.sellerex.id.util

import android.content.Context
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.sellerex.id.R
import com.sellerex.id.background.ShadowDrawable
import com.sellerex.id.background.addDropShadow
import com.sellerex.id.background.VectorIcon
import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor

/**
 * Holds no fields, so one instance can serve every inflation once it is registered with ViewPump.
 */
class ViewAttributeInterceptor : Interceptor {
    /**
     * proceed runs before anything else so the view already exists; the result is rebuilt with the
     * view returned below, which is the same object or null.
     */
    override fun intercept(chain: Interceptor.Chain): InflateResult {
        val req = chain.request()
        val response = chain.proceed(req)

        val updatedView = applyStyledAttributes(response.view, response.context, response.attrs)

        return response.toBuilder().view(updatedView).build()
    }

    private fun applyStyledAttributes(v: View?, context: Context, attrs: AttributeSet?): View? {
        // Inside with, the TypedArray is the receiver, so the bare getInteger and getBoolean calls
        // read it; zero defStyleAttr and defStyleRes mean no default style is mixed in.
        with (context.theme.obtainStyledAttributes(attrs, R.styleable.View, 0, 0)) {
            try {
                // Zero means no inset handling; any other value is passed on unchanged, together
                // with the force flag and the parent id, which is 0 when that attribute is absent.
                val sysWindowFlag = getInteger(R.styleable.View_insetSystemWindow, 0)
                val forceSysWindowFlag = getBoolean(R.styleable.View_forceInsetSystemWindow, false)
                val sysWindowUsingParentId = getResourceId(R.styleable.View_insetSystemWindowUsingParent, 0)

                val dropShadow = getBoolean(R.styleable.View_dropShadow, false)
                // This ARGB default is used when dropShadowColor is unset; getDimension below
                // converts XML units to pixels, while the ShadowDrawable defaults are used as
                // given.
                val dropShadowColor = getColor(R.styleable.View_dropShadowColor, 0x14000000)
                val dropShadowCornerRadius = getDimension(R.styleable.View_dropShadowCornerRadius, ShadowDrawable.spread)
                val dropShadowBlurRadius = getDimension(R.styleable.View_dropShadowBlur, ShadowDrawable.blurRadius)
                val dropShadowOffsetY = getDimension(R.styleable.View_dropShadowDY, ShadowDrawable.offsetY)
                val innerShadow = getBoolean(R.styleable.View_innerShadow, false)

                // All shadow values are read before any effect is applied, so the array is needed
                // only inside this try and is recycled once.
                if (sysWindowFlag != 0 && v != null) {
                    v.insetSystemWindow(sysWindowFlag, forceSysWindowFlag, sysWindowUsingParentId)
                }

                // -1 marks an absent attribute, because 0 is a valid value; that is why the test
                // uses >= 0. For example, audioEffect=0 with no animateOnPress calls
                // applyPressEffects(-1, 0).
                val audioEffect = getInteger(R.styleable.View_audioEffect, -1)
                val animateOnPress = getInteger(R.styleable.View_animateOnPress, -1)

                if (animateOnPress >= 0 || audioEffect >= 0) {
                    if (v != null) {
                        v.applyPressEffects(animateOnPress, audioEffect)
                    }

                    // The framework click sound for this view is switched off whenever audioEffect
                    // is set, even when animateOnPress is not.
                    if (audioEffect >= 0) {
                        v?.isSoundEffectsEnabled = false
                    }
                }

                if (dropShadow && v != null) {
                    // Arguments go in the order color, blur, offsetY, corner radius, which differs
                    // from the order the values were read in.
                    v.addDropShadow(dropShadowColor, dropShadowBlurRadius, dropShadowOffsetY, dropShadowCornerRadius)
                }

                if (innerShadow && v != null) {
                    // Only the on/off flag comes from XML; every inner-shadow parameter is a fixed
                    // literal.
                    v.addInnerShadow(0.0f, 1.0f, 1.0f, 0.1f, 8.0f)
                }
            } finally {
                // The finally block returns the array even if a lookup or an effect throws; the
                // array must not be touched after this.
                recycle()
            }
        }

        // A null view fails the is test; the smart cast allows setImageDrawable on v without a
        // further cast.
        if (v is ImageView) {
            val imageViewAttrs = context.theme.obtainStyledAttributes(attrs, R.styleable.ImageView, 0, 0)
            try {
                // The string selects one hardcoded icon; a missing or unknown value yields null
                // and leaves any drawable set in XML untouched.
                val icon: VectorIcon? = when (imageViewAttrs.getString(R.styleable.ImageView_srcPathDrawable)) {
                    "add_friends_plus_sign" -> {
                        // Width and height are both 23dp, e.g. 46px at density 2.0. The oval rect
                        // is already multiplied by DensityValues.density, so it is not passed through
                        // scaleToDp, unlike the dp-coordinate paths.
                        val pathRadius = DensityValues.density * 23f
                        // Each `to` builds a Pair of Path and Paint; width and height are both 23
                        // * density, so 69px at density 3.0.
                        VectorIcon("AddFriendsPlusSign", pathRadius, pathRadius,
                                Path().apply { addOval(RectF(0f, 0f, DensityValues.density * 23f, DensityValues.density * 23f), Path.Direction.CCW) } to Paint().apply {
                                    isAntiAlias = true
                                    color = ContextCompat.getColor(context, R.color.text_blue)
                                    style = Paint.Style.FILL
                                },
                                Path().apply { M(5, 11.5f).l(13, 0); M(11.5f, 5).l(0, 13); pxToDp() } to Paint().apply {
                                    isAntiAlias = true
                                    color = ContextCompat.getColor(context, R.color.white)
                                    style = Paint.Style.STROKE
                                    strokeWidth = DensityValues.density * 2f
                                })
                    }
                    "external_link" -> {
                        // The box is 20 wide and 19 high, scaled by density; one path holds the
                        // rounded frame and the two arrow strokes as separate subpaths under a
                        // single stroke paint.
                        VectorIcon("ExternalLink", 20 * DensityValues.density, 19 * DensityValues.density,
                                Path().apply {
                                    M(18, 9).l(0, 6).q(0, 3, -3, 3).l(-11, 0)
                                            .q(-3, 0, -3, -3).l(0, -9).q(0, -3, 3, -3).l(7, 0)
                                    M(19, 1.5f).l(-8, 8)
                                    M(14, 1.5f).l(5, 0).l(0, 5)
                                    pxToDp()
                                } to Paint().apply { isAntiAlias = true; style = Paint.Style.STROKE; strokeWidth = 2 * DensityValues.density; color = ContextCompat.getColor(context, R.color.text_blue) })
                    }
                    "cross" -> {
                        // The only case that takes a ready-made icon from a VectorIcon factory
                        // instead of building its paths here.
                        VectorIcon.createCross(context)
                    }
                    "cross_profile_selector" -> {
                        // The box is 43 by 44 times density; both strokes come from one path drawn
                        // with a 3 * density gray40 stroke.
                        VectorIcon("CrossProfileSelector", 43 * DensityValues.density, 44 * DensityValues.density,
                                Path().apply { M(15, 15).l(13, 14).m(-13, 0).l(13, -14); pxToDp() }
                                        to Paint().apply { isAntiAlias = true; style = Paint.Style.STROKE; strokeWidth = 3 * DensityValues.density; color = ContextCompat.getColor(context, R.color.gray40) })
                    }
                    "arrow" -> {
                        // Two L segments meet at (6.25, 7.5), halfway between y 1 and y 14, inside
                        // an 8 by 15 box.
                        VectorIcon("Arrow", 8 * DensityValues.density, 15 * DensityValues.density,
                                Path().apply { M(1, 1).L(6.25f, 7.5f).L(1, 14); pxToDp() }
                                        to Paint().apply { isAntiAlias = true; style = Paint.Style.STROKE; strokeWidth = 2 * DensityValues.density; color = ContextCompat.getColor(context, R.color.text_blue) })
                    }
                    "info_button_i" -> {
                        // Two closed four-sided subpaths, one 4 units tall and one 11 units tall,
                        // sit in a 36-unit box and are both filled gray40.
                        val pathRadius = DensityValues.density * 36f
                        VectorIcon("InfoButtonI", pathRadius, pathRadius, Path().apply {
                            M(16, 10).l(4, 0)
                                    .l(0, 4)
                                    .l(-4, 0).z()
                            M(16, 16).l(4, 0)
                                    .l(0, 11)
                                    .l(-4, 0).z()
                            pxToDp()
                        } to Paint().apply { isAntiAlias = true; style = Paint.Style.FILL; color = ContextCompat.getColor(context, R.color.gray40) })
                    }
                    "back_arrow" -> {
                        // The chevron tip is at y 22, and its ends at 12.08 and 31.92 are each
                        // 9.92 away from it, so the shape is symmetric about the middle of the
                        // 44-unit box.
                        val boxSize = DensityValues.density * 44f
                        VectorIcon("BackArrow", boxSize, boxSize,
                                Path().apply { M(26, 12.08f).L(18, 22).L(26, 31.92f); pxToDp() }
                                        to Paint().apply { isAntiAlias = true; style = Paint.Style.STROKE; strokeWidth = 3 * DensityValues.density; color = ContextCompat.getColor(context, R.color.white) })
                    }
                    "checkmarkcircle_border" -> {
                        // A white 24-unit disk, then a green disk from 2.4 to 21.6 (19.2 across,
                        // inset 2.4 on each side), then a white check stroke of 2 * density.
                        val pathRadius = DensityValues.density * 24f
                        VectorIcon("CheckmarkcircleBorder", pathRadius, pathRadius,
                                Path().apply { addOval(RectF(0f, 0f, DensityValues.density * 24f, 24f * DensityValues.density), Path.Direction.CCW) } to Paint().apply {
                                    isAntiAlias = true
                                    color = ContextCompat.getColor(context, R.color.white)
                                    style = Paint.Style.FILL
                                },
                                Path().apply { addOval(RectF(DensityValues.density * 2.4f, DensityValues.density * 2.4f, DensityValues.density * 21.6f, 21.6f * DensityValues.density), Path.Direction.CCW) } to Paint().apply {
                                    isAntiAlias = true
                                    color = ContextCompat.getColor(context, R.color.accent_green)
                                    style = Paint.Style.FILL
                                },
                                Path().apply {
                                    M(7.4526f, 12.0618f).l(3.2929f, 3.2929f).l(6.484f, -6.3863f); pxToDp()
                                } to Paint().apply {
                                    isAntiAlias = true
                                    color = ContextCompat.getColor(context, R.color.white)
                                    style = Paint.Style.STROKE
                                    strokeWidth = DensityValues.density * 2f
                                })
                    }
                    "checkmarkcircle" -> {
                        // The green disk fills the whole 38-unit box; the white check runs from x
                        // 10 to about 29.35 with a 3 * density stroke.
                        val pathRadius = DensityValues.density * 38f
                        VectorIcon("Checkmarkcircle", pathRadius, pathRadius,
                                Path().apply { addOval(RectF(DensityValues.density * 0f, DensityValues.density * 0f, DensityValues.density * 38f, DensityValues.density * 38f), Path.Direction.CCW) } to Paint().apply {
                                    isAntiAlias = true
                                    color = ContextCompat.getColor(context, R.color.accent_green)
                                    style = Paint.Style.FILL
                                },
                                Path().apply { M(10, 19.122305f).L(16.517258f, 25.639563f).L(29.350254f, 13); pxToDp() } to Paint().apply {
                                    isAntiAlias = true
                                    color = ContextCompat.getColor(context, R.color.white)
                                    style = Paint.Style.STROKE
                                    strokeWidth = DensityValues.density * 3f
                                })
                    }
                    "info_dialog_triangle" -> {
                        // The box is 15 by 28; three pairs give a white fill, a gray91
                        // round-capped line and a black round-capped outline. The fill starts at y
                        // -1, one unit above the box.
                        VectorIcon("InfoDialogTriangle", 15 * DensityValues.density, 28 * DensityValues.density,
                                Path().apply { M(0, -1).l(13, 13).l(0, 2).l(-13, 13); pxToDp() }
                                        to Paint().apply { isAntiAlias = true; style = Paint.Style.FILL; color = ContextCompat.getColor(context, R.color.white) },
                                Path().apply { M(12.7f, 13.7f).l(-14, 14); pxToDp() }
                                        to Paint().apply { isAntiAlias = true; style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND; strokeWidth = 3 * DensityValues.density; color = ContextCompat.getColor(context, R.color.gray91) },
                                Path().apply { M(1, 0).l(12, 12).q(2, 2, 0, 4).l(-12, 12); pxToDp() }
                                        to Paint().apply { isAntiAlias = true; style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND; strokeWidth = 2 * DensityValues.density; color = ContextCompat.getColor(context, R.color.black) })
                    }
                    "info_dialog_triangle_top" -> {
                        // The same outline turned to point up in a 28 by 15 box, with only the
                        // white fill and the black outline and no gray line.
                        VectorIcon("InfoDialogTriangleTop", 28 * DensityValues.density, 15 * DensityValues.density,
                                Path().apply { M(-1, 15).l(13, -13).l(4, 0).l(13, 13); pxToDp() }
                                        to Paint().apply { isAntiAlias = true; style = Paint.Style.FILL; color = ContextCompat.getColor(context, R.color.white) },
                                Path().apply { M(0, 14).l(12, -12).q(2, -2, 4, 0).l(12, 12); pxToDp() }
                                        to Paint().apply { isAntiAlias = true; style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND; strokeWidth = 2 * DensityValues.density; color = ContextCompat.getColor(context, R.color.black) })
                    }
                    "camera_viewfinder" -> {
                        val boxSize = DensityValues.density * 200f
                        // Four corner brackets lie within 3 to 197 of the 200-unit box; each arm
                        // ends 20 units from its edge, and a Q curve rounds each corner.
                        VectorIcon("CameraViewfinder", boxSize, boxSize,
                                Path().apply {
                                    M(20, 3).L(8, 3).Q(3, 3, 3, 8).L(3, 20)
                                    M(3, 180).L(3, 192).Q(3, 197, 8, 197).L(20, 197)
                                    M(180, 197).L(192, 197).Q(197, 197, 197, 192).L(197, 180)
                                    M(197, 20).L(197, 8).Q(197, 3, 192, 3).L(180, 3)
                                    pxToDp()
                                } to Paint().apply { isAntiAlias = true; style = Paint.Style.STROKE; strokeWidth = 6 * DensityValues.density; color = ContextCompat.getColor(context, R.color.white) })
                    }
                    else -> {
                        // Unrecognized names produce no icon.
                        null
                    }
                }

                if (icon != null) {
                    // Only a recognized name replaces the image.
                    v.setImageDrawable(icon)
                }
            } finally {
                // Recycled in finally, like the first array, even if building an icon throws.
                imageViewAttrs.recycle()
            }
        }

        // The same instance that came in, possibly null, with every change already applied to it.
        return v
    }
}
