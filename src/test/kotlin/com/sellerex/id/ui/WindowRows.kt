package com.sellerex.id.ui

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.PresentationInfo
import com.sellerex.id.StubGame
import com.sellerex.id.StubGame.awaitUntil
import com.sellerex.id.SupercellId
import com.sellerex.id.example.ExampleGame
import com.sellerex.id.ui.onboarding.OnboardingFlowFragment
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Test helper: the ID window opened on the stand-in, and the rows of its lists. */
class WindowRows(val window: MainActivity) {
    companion object {
        private var last: ActivityController<MainActivity>? = null

        /** Destroys the last window, so that its screens stop listening before the next test. */
        fun close() {
            last?.pause()?.stop()?.destroy()
            last = null
        }

        /** Starts the game, sets the stand-in up with [given], and opens the window at [info]. */
        fun open(info: PresentationInfo, given: (ExampleGame) -> Unit = {}): WindowRows {
            val game = StubGame.start()
            given(game)
            SupercellId.present(game, info)
            last = Robolectric.buildActivity(MainActivity::class.java, shadowOf(game).nextStartedActivity).setup()
            val window = last!!.get()
            // Past the onboarding that the profile check pushes while the name may still change.
            awaitUntil { SupercellId.sharedServices.profile.value != null }
            repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
            if (window.backStack.top is OnboardingFlowFragment.BackStackEntry) window.pushEntries(*window.entries)
            // Friends fetched before [given] may still be cached: fetch them again.
            SupercellId.sharedServices.friends.lastFetchTime = 0
            SupercellId.sharedServices.friends.getFriends()
            return WindowRows(window)
        }
    }

    fun rows(listId: Int): List<Row> = (window.findViewById<RecyclerView>(listId)?.adapter as? RowAdapter)?.rows.orEmpty()

    /** Binds the first row of [listId] matching [match] into a fresh holder and returns its view. */
    fun rowView(listId: Int, match: (Row) -> Boolean): View {
        awaitUntil { rows(listId).any(match) }
        val list = window.findViewById<RecyclerView>(listId)
        val adapter = list.adapter as RowAdapter
        val position = adapter.rows.indexOfFirst(match)
        val holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position))
        adapter.onBindViewHolder(holder, position)
        return holder.containerView
    }

    /** Taps the confirm button of the dialog the window shows. */
    fun confirmDialog() {
        awaitUntil { window.supportFragmentManager.findFragmentByTag("popupDialog")?.view != null }
        window.supportFragmentManager.findFragmentByTag("popupDialog")!!.requireView()
            .findViewById<View>(com.sellerex.id.R.id.okButton).performClick()
    }

    val top: BackStack.Entry? get() = window.backStack.top
}
