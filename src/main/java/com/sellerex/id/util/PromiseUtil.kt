package com.sellerex.id.util

import java.lang.ref.WeakReference
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * "Waits" for promise notification, and executes the callback if the promise was
 * successfully resolved.
 *
 * @return this promise.
 */
fun <T> Deferred<T>.success(block: (T) -> Unit) : Deferred<T> {
        // Returns at once and runs in the background, so block runs later on a Default dispatcher
        // thread, not the caller's.
        GlobalScope.launch {
            val value = try {
                await()
            } catch (e: Exception) {
                // Any exception, cancellation included, just skips block.
                return@launch
            }
            block(value)
        }
        return this
}

/**
 * "Waits" for promise notification and executes the callback if the promise was rejected.
 *
 * @return this promise.
 */
infix fun <T> Deferred<T>.fail(block: (Exception) -> Unit) : Deferred<T> {
        GlobalScope.launch {
            try {
                await()
            } catch (e: Exception) {
                // Cancellation of this promise also lands here as an Exception.
                block(e)
            }
        }
        return this
}

fun <T> Deferred<T>.always(block: () -> Unit): Deferred<T> {
    GlobalScope.launch {
        try {
            await()

        } catch (e: Exception) {
            // ignore result to preserve 'always' contract

        } finally {
            // Runs after success, failure or cancellation alike.
            block()
        }
    }

    return this
}

/**
 * "Waits" for promise notification and listens either for success or for failure.
 */
fun <T> Deferred<T>.subscribe(success: (T) -> Unit, fail: (Exception) -> Unit, onComplete: (() -> Unit)?) {
    GlobalScope.launch {
        try {
            // An exception thrown by success is also caught and passed to fail.
            success(await())
        } catch (e: Exception) {
            fail(e)
        } finally {
            // Runs after either success or fail, even if fail throws.
            onComplete?.invoke()
        }
    }
}

/**
 * Executes a function on the UI Thread if promise was successful.
 */
fun <T> Deferred<T>.successUi(block: (T) -> Unit): Deferred<T> {
    GlobalScope.launch(Dispatchers.Main) {
        val value = try {
            await()
        } catch (e: Exception) {
            return@launch
        }
        block(value)
    }
    return this
}

/**
 * Executes a function on the UI Thread if the promise was rejected.
 */
fun <T> Deferred<T>.failUi(block: (Exception) -> Unit): Deferred<T> {
    GlobalScope.launch(Dispatchers.Main) {
        try {
            await()
        } catch (e: Exception) {
            block(e)
        }
    }
    return this
}

/** Executes a function on the UI Thread if promise was successful and returns the result of block. */
fun <T, R> Deferred<T>.thenUi(block: (T) -> R): Deferred<R> {
    // If this promise rejects or block throws, the returned promise rejects and block is skipped.
    return GlobalScope.async(Dispatchers.Main) { block(await()) }
}

/** Executes a function on the UI Thread if promise was successful and returns the result of block. */
fun <T, R> Deferred<T>.thenAsyncUi(block: (T) -> Deferred<R>): Deferred<R> {
    return GlobalScope.async(Dispatchers.Main) { block(await()).await() }
}

/**
 * @return a new promise that is resolved with the return value of successCallback or rejects
 * if this promise has rejected or successCallback has thrown an Exception.
 */
fun <T, R> Deferred<T>.then(block: (T) -> R): Deferred<R> {
    // Unconfined runs block on whichever thread resumed await, so it has no thread guarantee.
    return GlobalScope.async(Dispatchers.Unconfined) { block(await()) }
}

/**
 * @return a new promise with a promised result of successCallback.
 */
fun <T, R> Deferred<T>.thenAsync(block: (T) -> Deferred<R>): Deferred<R> {
    return GlobalScope.async(Dispatchers.Unconfined) { block(await()).await() }
}

fun <C, V> Deferred<V>.failUiWith(owner: C, block: (C, Exception) -> Unit): Deferred<V> {
    // owner is held weakly; block only runs while it is still reachable
    val weakRef: WeakReference<C> = WeakReference(owner)
    // If the owner has been collected, the failure is dropped.
    return failUi { e -> weakRef.get()?.let { block(it, e) } }
}

fun <C, V> Deferred<V>.successUiWith(owner: C, block: (C, V) -> Unit): Deferred<V> {
    // owner is held weakly; block only runs while it is still reachable
    val weakRef: WeakReference<C> = WeakReference(owner)
    return successUi { value -> weakRef.get()?.let { block(it, value) } }
}

fun <C, V> Deferred<V>.subscribeUiWith(owner: C, onSuccess: ((C, V) -> Unit)? = null, onFail: ((C, Exception) -> Unit)? = null,
                                       onComplete: ((C) -> Unit)? = null): Deferred<V> {
    // owner is held weakly; callbacks only run while it is still reachable
    val weakRef = WeakReference(owner)
    GlobalScope.launch(Dispatchers.Main) {
        try {
            // An exception thrown by onSuccess is caught below and goes to onFail.
            val value = await()
            weakRef.get()?.let { onSuccess?.invoke(it, value) }
        } catch (e: Exception) {
            weakRef.get()?.let { onFail?.invoke(it, e) }
        } finally {
            // The owner is read again here, so onComplete can be skipped even when onSuccess or
            // onFail ran.
            weakRef.get()?.let { onComplete?.invoke(it) }
        }
    }
    return this
}

/**
 * Resolve value if rejected.
 */
fun <V> Deferred<V>.mapFail(transform: (Exception) -> V): Deferred<V> {
    return GlobalScope.async(Dispatchers.Unconfined) {
        try {
            await()
        } catch (e: Exception) {
            // Cancellation is also turned into a value here.
            transform(e)
        }
    }
}

/**
 * Runs the operation in the background and returns a
 * promise for its results.
 *
 * @return new promise that will be resolved when task is done.
 */
fun <T> async(block: () -> T): Deferred<T> {
    // Runs on the Default dispatcher; unrelated to the caller's scope, so it is never cancelled
    // with it.
    return GlobalScope.async { block() }
}

/**
 * Creates a promise of void resolved in the given interval.
 *
 * @param millis delay in milliseconds.
 *
 * @return promise that is resolved after a certain timeout.
 */
fun delay(millis: Long): Deferred<Unit> {
    // Zero or negative millis resolves at once.
    return GlobalScope.async { kotlinx.coroutines.delay(millis) }
}

/**
 * A promise of every result in input order; it fails with the first failure.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Array<out Deferred<T>>.promiseAll(): Deferred<List<T>> =
    GlobalScope.async(Dispatchers.Unconfined) { promiseAllSuspend(this@promiseAll as Array<Deferred<Any?>>) as List<T> }
