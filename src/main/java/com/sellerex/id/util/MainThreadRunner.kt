package com.sellerex.id.util

import android.os.Handler
import android.os.Looper

/**
 * Runs blocks on the main thread: run executes at once when already there, post always queues.
 */
object MainThreadRunner {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    fun run(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            handler.post(block)
        }
    }

    fun post(block: () -> Unit) {
        handler.post(block)
    }
}
