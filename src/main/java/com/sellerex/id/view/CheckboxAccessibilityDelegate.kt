/*
 * Reports the checkbox's checked state to accessibility services: events carry the current value,
 * and node info marks the host as checkable with that value once super has filled in the default
 * fields.
 */
package com.sellerex.id.view

import android.view.View
import android.view.accessibility.AccessibilityEvent

import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

class CheckboxAccessibilityDelegate(private val checkbox: Checkbox) : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityEvent(host: View, event: AccessibilityEvent) {
        super.onInitializeAccessibilityEvent(host, event)
        event.isChecked = checkbox.isChecked
    }

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info.isCheckable = true
        info.isChecked = checkbox.isChecked
    }
}
