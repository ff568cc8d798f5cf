/*
 * Top-level helpers that start enter and exit transitions on fragments and that restore the back
 * stack from a saved Bundle. runTransition and runResultTransition act only on ContentFragment:
 * they set its shared element ids and return a Deferred, or null for any other fragment.
 * applyTransition and applyResultTransition skip shared elements and accept any BaseFragment.
 * getSharedElements supplies the id set by reflection.
 */
package com.sellerex.id.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import java.util.concurrent.CancellationException

fun <T : BackStack.Entry> BaseFragment.getBackStackEntry(): T? {
    // The cast is unchecked, so a stored entry of the wrong type surfaces only where the caller
    // uses it. Missing arguments or a missing key give null.
    return arguments?.getParcelable("backStackEntry") as T?
}

fun runTransition(
        fragment: Fragment,
        animation: BaseFragment.EnterAnimation,
        isAppearing: Boolean,
        sharedElements: Set<Int>,
        coordinator: BaseFragment.TransitionCoordinator) =
        fragment.startTransition(animation, isAppearing, sharedElements, coordinator)


fun runResultTransition(
        fragment: Fragment,
        animation: BaseFragment.ExitAnimation,
        isReverse: Boolean,
        sharedElements: Set<Int>,
        coordinator: BaseFragment.TransitionCoordinator) =
        fragment.startResultTransition(animation, isReverse, sharedElements, coordinator)

internal fun applyTransition(
        fragment: Fragment,
        animation: BaseFragment.EnterAnimation,
        isAppearing: Boolean,
        coordinator: BaseFragment.TransitionCoordinator) = (fragment as? BaseFragment)?.animateEnter(animation, isAppearing, coordinator)

internal fun applyResultTransition(
        fragment: Fragment,
        animation: BaseFragment.ExitAnimation,
        isReverse: Boolean,
        coordinator: BaseFragment.TransitionCoordinator) = (fragment as? BaseFragment)?.animateExit(animation, isReverse, coordinator)

private fun Fragment.startTransition(
        animation: BaseFragment.EnterAnimation,
        isAppearing: Boolean,
        sharedElements: Set<Int>,
        coordinator: BaseFragment.TransitionCoordinator
): Deferred<Boolean>? {
    // Any other fragment type gets no shared elements set, no animation started, and a null
    // result.
    if (this !is ContentFragment) return null

    this.sharedElements = sharedElements
    val result = CompletableDeferred<Boolean>()
    // An unfinished earlier enter transition is failed with CancellationException so its awaiter
    // stops waiting before the new deferred replaces it. An already completed one is unaffected.
    pendingTransition?.completeExceptionally(CancellationException())
    pendingTransition = result

    animateEnter(animation, isAppearing, coordinator)

    // The deferred is not completed here; the instance returned is the same one now held in
    // pendingTransition.
    return result
}

private fun Fragment.startResultTransition(
        animation: BaseFragment.ExitAnimation,
        isReverse: Boolean,
        sharedElements: Set<Int>,
        coordinator: BaseFragment.TransitionCoordinator
): Deferred<Boolean>? {
    if (this !is ContentFragment) return null

    this.sharedElements = sharedElements
    // Unlike the enter path, the deferred comes from animateExit itself, and pendingTransition is
    // left untouched.
    return animateExit(animation, isReverse, coordinator)
}

fun Bundle.restoreBackStack(
        mainActivity: MainActivity,
        supportFragmentManager: FragmentManager,
        animateChangeCallback: () -> Unit
): BackStack? {
    // Any exception while reading or rebuilding returns null, the same as an absent "backstack"
    // list, so callers cannot tell the two apart.
    return try {
        getParcelableArrayList<BackStack.Entry>("backstack")?.toTypedArray()?.let {
            BackStack(mainActivity, supportFragmentManager, animateChangeCallback, *it)
        }
    } catch (e: Exception) {
        null
    }
}

fun Class<out ContentFragment>.getSharedElements(): Set<Int> {
    return try {
        // Reads the static "sharedElements" field of the fragment class, if it declares one.
        val field = this.getDeclaredField("sharedElements")
        val value: Any? = field.get(null)
        (value as? Set<Int>) ?: emptySet()
    } catch (e: NoSuchFieldException) {
        emptySet()
    }
}
