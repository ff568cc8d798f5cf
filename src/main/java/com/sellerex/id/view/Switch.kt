/*
 * A SwitchCompat with a custom thumb and a cross-fading track, green when checked and grey
 * otherwise. Checked-change listeners that callers set are stored in checkedListener instead of
 * going to SwitchCompat. A SwitchCheckedForwarder, installed once in init, is the superclass's
 * listener. After each measure, the measured width is also forced into SwitchCompat's internal
 * switch width.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.sellerex.id.R
import com.sellerex.id.background.SwitchTrackFactory
import com.sellerex.id.util.DensityValues
import com.sellerex.id.util.ViewUtils

class Switch @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyle: Int = androidx.appcompat.R.attr.switchStyle) : SwitchCompat(context, attrs, defStyle) {


    internal var checkedListener: CompoundButton.OnCheckedChangeListener? = null

    init {

        val offColor = ContextCompat.getColor(context, R.color.gray95)
        val onColor = ContextCompat.getColor(context, R.color.accent_green)


        setLayerType(ViewUtils.layerType(this), null)
        ViewCompat.setBackground(this, null)
        thumbDrawable = ContextCompat.getDrawable(context, R.drawable.switch_thumb)
        StateListDrawable().apply {
            // The track cross-fades over 250 ms when it switches between the checked and unchecked
            // drawables.
            setEnterFadeDuration(250)
            setExitFadeDuration(250)
            // Both track states have the same geometry, in dp scaled to pixels by density, and
            // differ only in color. The empty state array matches every state, so it must be added
            // after the checked entry, because StateListDrawable uses the first match.
            addState(intArrayOf(android.R.attr.state_checked), SwitchTrackFactory.createTrackDrawable(resources, onColor, DensityValues.density * 0f, DensityValues.density * 1f, DensityValues.density * 1f, 0.1f, DensityValues.density * 16f))
            addState(intArrayOf(), SwitchTrackFactory.createTrackDrawable(
                resources,
                offColor,
                    DensityValues.density * 0f,
                DensityValues.density * 1f,
                DensityValues.density * 1f,
                0.1f,
                DensityValues.density * 16f))
        }.also(::setTrackDrawable)

        // This calls super directly because this class's own override only stores the listener;
        // without it SwitchCompat would have no listener at all.
        super.setOnCheckedChangeListener(SwitchCheckedForwarder(this))
    }

    /**
     * Stores the caller's listener instead of registering it, so the listener installed in init
     * stays in place.
     */
    override fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        checkedListener = listener
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // After each measure, measuredWidth is written into SwitchCompat's field mSwitchWidth. If
        // the field is missing or inaccessible, the stack trace is printed and the measurement
        // stands.
        try {
            SwitchCompat::class.java.getDeclaredField("mSwitchWidth").apply {
                this.isAccessible = true
                setInt(this@Switch, measuredWidth)
            }
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }
}
