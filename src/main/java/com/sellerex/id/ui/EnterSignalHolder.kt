package com.sellerex.id.ui

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * The transition of the screens shown when the window opens: it starts once every fragment's view
 * is ready.
 */
internal class EnterSignalHolder(fragments: List<BaseFragment>) : BaseFragment.TransitionCoordinator {
    private val readySignals = fragments.map { it.viewReady }

    override val transition: Deferred<*> = GlobalScope.async { readySignals.awaitAll() }
}
