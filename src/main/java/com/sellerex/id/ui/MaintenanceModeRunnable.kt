/*
 * Keeps the back stack in step with the maintenance flag: pushes a maintenance entry unless one is
 * already on top or the top is animated, and re-pushes the activity's entries once maintenance
 * ends.
 */
package com.sellerex.id.ui

class MaintenanceModeRunnable(private val activity: MainActivity, private val maintenanceMode: Boolean) : Runnable {
    override fun run() {
        val isMaintenance = activity.backStack.top is MaintenanceModeFragment.BackStackEntry
        val animating = activity.backStack.top?.animated ?: false
        if(maintenanceMode && !isMaintenance && !animating) {
            activity.pushEntries(MaintenanceModeFragment.BackStackEntry())
        } else if(!maintenanceMode && isMaintenance) {
            activity.pushEntries(*activity.entries)
        }
    }

}
