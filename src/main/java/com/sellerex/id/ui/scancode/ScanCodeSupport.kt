package com.sellerex.id.ui.scancode

import android.content.Context
import android.content.pm.PackageManager

/** Whether a friend's code can be scanned on this device: it needs a camera. */
object ScanCodeSupport {
    @JvmStatic
    fun isAvailable(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
}
