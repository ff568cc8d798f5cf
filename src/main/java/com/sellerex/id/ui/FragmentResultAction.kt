/*
 * Runs a fragment's exit animation on its view with the stored settings. If the fragment has no
 * view, the result fails with NoViewException. The second argument is ignored.
 */
package com.sellerex.id.ui

import kotlinx.coroutines.CompletableDeferred

internal class FragmentResultAction(
        private val animation: BaseFragment.ExitAnimation,
        private val isReverse: Boolean,
        private val result: CompletableDeferred<Boolean>
) : (BaseFragment, Any?) -> Unit {
    override operator fun invoke(fragment: BaseFragment, args: Any?) {
        fragment.view?.also {
            fragment.applyExitAnimation(it, animation, isReverse, result)
        } ?: result.completeExceptionally(BaseFragment.NoViewException())
    }
}
