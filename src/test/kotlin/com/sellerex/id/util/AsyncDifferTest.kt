/*
 * Checks AsyncDiffer under Robolectric with hand-completed CompletableDeferred values: only the
 * newest submission reaches the result callback, a failure of the newest goes to the error
 * callback, and debounce runs only the last action. The two callbacks append to the results and
 * errors lists, and each test calls settle before asserting on those lists.
 */
package com.sellerex.id.util

import android.os.Looper
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AsyncDifferTest {
    private val results = mutableListOf<String>()
    private val errors = mutableListOf<Exception>()
    /**
     * JUnit 4 makes a new instance for each test method, so every test starts with empty lists and
     * a fresh differ.
     */
    private val differ = AsyncDiffer<String>({ results += it }, { errors += it })

    /** Lets the background completions reach the main looper, then runs what they posted. */
    private fun settle() {
        // 300 ms is longer than the 100 ms debounce delay used below.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun onlyTheLatestSubmittedPromiseIsDelivered() {
        val first = CompletableDeferred<String>()
        val second = CompletableDeferred<String>()
        differ.submit(first)
        differ.submit(second)
        // The stale first promise completes after the newer one, so the test shows a late stale
        // result is still dropped.
        second.complete("second")
        first.complete("first")
        settle()

        assertEquals(listOf("second"), results)
        assertEquals(emptyList<Exception>(), errors)
    }

    @Test
    fun failureOfTheLatestPromiseGoesToTheErrorHandler() {
        val failing = CompletableDeferred<String>()
        differ.submit(failing)
        failing.completeExceptionally(IllegalStateException("down"))
        settle()

        assertEquals(emptyList<String>(), results)
        assertEquals("down", errors.single().message)
    }

    @Test
    fun debounceRunsOnlyTheLastActionWithinTheDelay() {
        val ran = mutableListOf<String>()
        differ.debounce(100) { ran += "a"; CompletableDeferred("a") }
        differ.debounce(100) { ran += "b"; CompletableDeferred("b") }
        settle()

        assertEquals(listOf("b"), ran)
        assertEquals(listOf("b"), results)
    }
}
