/*
 * When invoked, stores the enter animation, the appearing flag and the coordinator's current
 * transition as the owner's pending enter transition.
 */
package com.sellerex.id.ui

internal class AnimateChangeAction(
        private val owner: BaseFragment,
        private val animation: BaseFragment.EnterAnimation,
        private val isAppearing: Boolean,
        private val coordinator: BaseFragment.TransitionCoordinator
) : () -> Unit {
    override operator fun invoke() {
        owner.pendingEnterTransition = BaseFragment.DelayedEnterTransition(animation, isAppearing, coordinator.transition)
    }
}
