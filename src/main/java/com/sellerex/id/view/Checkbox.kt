package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat

/**
 * A tappable check mark drawn by CheckmarkDrawable; a tap toggles it with animation.
 */
class Checkbox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private val checkmark = CheckmarkDrawable(context)
    private var checked = false
    private var checkedListener: ((Boolean) -> Unit)? = null

    var isChecked: Boolean
        get() = checked
        set(value) = setChecked(value, animated = false, notifyListener = true)

    init {
        checkmark.setChecked(false, false)
        setImageDrawable(checkmark)
        ViewCompat.setAccessibilityDelegate(this, CheckboxAccessibilityDelegate(this))
        setOnClickListener { setChecked(!checked, animated = true, notifyListener = true) }
    }

    /**
     * notifyListener false changes the state without telling the listener, e.g. when a row is rebound.
     */
    fun setChecked(checked: Boolean, animated: Boolean, notifyListener: Boolean) {
        if (this.checked == checked) return
        this.checked = checked
        checkmark.setChecked(checked, animated)
        if (notifyListener) checkedListener?.invoke(checked)
    }

    fun setOnCheckedChangeListener(listener: ((Boolean) -> Unit)?) {
        checkedListener = listener
    }
}
