package com.sellerex.id.view

import android.view.View
import android.view.accessibility.AccessibilityEvent

import androidx.core.f.a_2

class CheckboxAccessibilityDelegate(private val checkbox: Checkbox) : a_2() {
    override fun d(host: View, event: AccessibilityEvent) {
        super.d(host, event)
        // Super runs first, then the checked state is overwritten with the checkbox's current
        // value.
        event.isChecked = checkbox.isChecked
    }

    override fun a(host: View, info: androidx.core.f.a.c) {
        super.a(host, info)
        info.a(true)
        // Read at query time, so the node always reflects the present checked state.
        info.b(checkbox.isChecked)
    }
}
