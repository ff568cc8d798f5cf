/*
 * Wipes the "IdProfiles" preferences that hold cached profiles: on API 24 and up the whole file is
 * deleted, while older versions clear every entry instead.
 */
package com.sellerex.id.util.donation

import android.content.Context
import android.os.Build

internal class ClearProfileStorage(private val context: Context) : () -> Unit {
    override fun invoke() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.deleteSharedPreferences("IdProfiles")
        } else {
            context.getSharedPreferences("IdProfiles", Context.MODE_PRIVATE)?.apply {
                edit()?.run {
                    clear()
                    apply()
                }
            }
        }
    }
}
