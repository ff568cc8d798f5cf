/*
 * Fragment base for tab pages that tracks whether the tab is shown to the user and calls
 * onTabSelected when it becomes shown. The flag starts null, is seeded in onCreate from saved
 * state, and is recomputed from isResumed and userVisibleHint on resume and on every visibility
 * hint change. The flag survives recreation through the saved-instance bundle. It also keeps a
 * lazy cache of findViewById results, emptied when the view is destroyed.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment

public abstract class BaseTabFragment : Fragment() {

    /**
     * Created on first lookup; maps view ids to found views and is cleared in onDestroyView.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Null until onCreate runs; the null state keeps the very first assignment from counting as a
     * selection.
     */
    private var selected: Boolean? = null

    private fun updateSelected(value: Boolean?) {
        val oldValue = selected
        var shouldCallTabSelected = false
        
        // A callback needs a known previous value, so the first assignment after construction
        // never fires onTabSelected.
        if (oldValue != null && value != null) {
            // Fires only on a false-to-true change; true-to-false or an unchanged value stays
            // silent.
            if (oldValue != value && value) {
                shouldCallTabSelected = true
            }
        }
        
        // Stored before the callback so onTabSelected sees the new state when it queries it.
        selected = value
        
        if (shouldCallTabSelected) {
            onTabSelected()
        }
    }

    open override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a saved bundle the tab starts unselected, so a first onResume while visible is a
        // false-to-true change and calls onTabSelected; a restored true that is still visible does
        // not fire again.
        updateSelected(savedInstanceState?.getBoolean("tabSelected", false) ?: false)
    }

    open override fun onSaveInstanceState(outState: Bundle) {
        val value = selected
        // Only a known value is written; the key is skipped while the flag is still null.
        if (value != null) {
            outState.putBoolean("tabSelected", value)
        }
        super.onSaveInstanceState(outState)
    }

    open override fun onResume() {
        super.onResume()
        refreshSelected()
    }

    open override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        refreshSelected()
    }

    fun refreshSelected() {
        // For example, resumed with userVisibleHint true gives true; a hint change to false while
        // resumed gives false without any callback.
        updateSelected(isShownToUser())
    }

    open fun isShownToUser(): Boolean {
        return isResumed && userVisibleHint
    }

    open fun findCachedView(id: Int): View? {
        val effectiveViewCache: HashMap<Int, View?>
        val currentCache = viewCache
        if (currentCache != null) {
            effectiveViewCache = currentCache
        } else {
            val newCache: HashMap<Int, View?> = HashMap()
            viewCache = newCache
            effectiveViewCache = newCache
        }
        // A stored null is treated like a miss, so ids not found earlier are searched again on the
        // next call.
        val cachedView: View? = effectiveViewCache[id]
        if (cachedView != null) {
            return cachedView
        }
        // Before the view exists or after it is destroyed, nothing is cached and null is returned.
        val currentView: View? = getView()
        if (currentView != null) {
            val view: View? = currentView.findViewById(id)
            effectiveViewCache.put(id, view)
            return view
        }
        return null
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    open protected fun onTabSelected() {
    }

    open override fun onDestroyView() {
        super.onDestroyView()
        // Drops cached references to views of the destroyed hierarchy so a recreated view is
        // searched afresh.
        clearViewCache()
    }

    companion object {
    }
}
