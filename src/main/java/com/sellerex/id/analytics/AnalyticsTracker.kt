package com.sellerex.id.analytics

import android.content.Context
import android.util.Log

/**
 * Records the SDK's screen views and events with the game's tracking id. No analytics service can
 * be reached from here, so what is tracked is kept in memory and written to the log.
 */
class AnalyticsTracker(context: Context, private val trackingId: String, private val isProdEnvironment: Boolean) {
    private val customDimensions = mutableMapOf<Int, String>()
    val events = mutableListOf<String>()

    fun trackEvent(category: String, action: String, label: String? = null, value: Long? = null, flush: Boolean = false) {
        record(listOfNotNull("event", category, action, label, value?.toString()).joinToString("/"), flush)
    }

    fun trackScreen(name: String) = record("screen/$name", false)

    /** Sets custom dimension [index] for every later hit. */
    fun trackEvent(index: Int, value: String) {
        customDimensions[index] = value
    }

    fun clear() = synchronized(events) { events.clear() }

    private fun record(hit: String, flush: Boolean) {
        synchronized(events) { events.add(hit) }
        if (!isProdEnvironment || flush) Log.d("AnalyticsTracker", "$trackingId $hit $customDimensions")
    }
}
