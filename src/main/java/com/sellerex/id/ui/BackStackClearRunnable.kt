/*
 * Re-pushes the activity's entries when the back stack holds a single-top entry and animation was
 * requested.
 */
package com.sellerex.id.ui

internal class BackStackClearRunnable(private val activity: MainActivity, private val animated: Boolean) : Runnable {
    override fun run() {
        if(activity.backStack.entries.any { it.singleTop } && animated) {
            activity.pushEntries(*activity.entries)
        }
    }
}
