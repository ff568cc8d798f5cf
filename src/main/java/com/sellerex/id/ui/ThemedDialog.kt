package com.sellerex.id.ui

import android.app.Activity
import android.app.Dialog

/**
 * A plain dialog over the game's activity, themed with the given style.
 */
open class ThemedDialog(activity: Activity, themeResId: Int) : Dialog(activity, themeResId)
