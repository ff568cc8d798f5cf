/*
 * Writes the controller's current unmuteDate to the NotificationQueue preferences under unmuteData
 * if it is still in the future, and otherwise removes that key. It then applies the edit and
 * returns the editor.
 */
package com.sellerex.id.util

import android.content.Context
import android.content.SharedPreferences
import java.util.Date

internal class SaveUnmuteDateAction(val thisRef: NotificationController) : (() -> SharedPreferences.Editor) {

    override fun invoke(): SharedPreferences.Editor {
        val settings = thisRef.context.getSharedPreferences("NotificationQueue", Context.MODE_PRIVATE)
        val editor = settings.edit()

        // A null or past date both take the remove branch.
        thisRef.unmuteDate?.takeIf { it.after(Date()) }?.let { date ->
            editor.putLong("unmuteData", date.time)
        } ?: run {
            editor.remove("unmuteData")
        }

        editor.apply()

        return editor
    }
}
