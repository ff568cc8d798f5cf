/*
 * Keeps an ordered list of screen entries and shows the last one as three fragments in the
 * navigation, head and body containers, tagged with names that each Entry supplies. push, pop,
 * replaceTop and setEntries each assign a new list and hand the old and new lists to
 * updateFragments, which removes, detaches, reattaches or creates fragments in one synchronous
 * transaction. When the change is animated, a TransitionController ties the new fragments' enter
 * animations to the leaving fragments' exit animations, and the leaving entry's fragments are only
 * cleaned up once its exit and replace signals have both finished. Entries whose fragment names
 * match share one fragment instance, because fragments are looked up by tag.
 */
package com.sellerex.id.ui

import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.sellerex.id.R
import com.sellerex.id.util.DensityValues
import com.sellerex.id.util.always
import com.sellerex.id.util.dropLast
import com.sellerex.id.util.plus
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.success
import com.sellerex.id.util.successUiWith
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlin.math.roundToInt

class BackStack(private val mainActivity: MainActivity, internal val fragmentManager: FragmentManager, internal val animateChangeCallback: () -> Unit, vararg entries: Entry) {

    /**
     * Holds three one-shot signals: enter completes when the new fragments are ready, and exit and
     * replace are completed by updateFragments. Together exit and replace make up transitionJob.
     */
    private class DefaultTransitionController : TransitionController {
        internal val enterSignal = CompletableDeferred<Unit>()
        private val exitSignal = CompletableDeferred<Unit>()
        private val replaceSignal = CompletableDeferred<Unit>()

        // Completes once both the exit and the replace signal have completed
        override val transitionJob: Deferred<Pair<Unit, Unit>> = GlobalScope.async { Pair(exitSignal.await(), replaceSignal.await()) }

        override val isTransitioning: Boolean
            get() = transitionJob.isActive

        /**
         * Collects the viewReady signal of each new fragment and completes enterSignal, through
         * the success callback, once all of them have completed.
         */
        override fun setFragments(newFragments: List<BaseFragment>) {
            val readySignals = newFragments.map { it.viewReady }
            GlobalScope.async { readySignals.awaitAll() }.success { _ -> this.enterSignal.complete(Unit) }
        }

        override val transition: Deferred<*>
            get() = this.enterSignal

        override fun signalExit() {
            this.exitSignal.complete(Unit)
        }

        override fun signalReplace() {
            this.replaceSignal.complete(Unit)
        }

        /**
         * completeExceptionally does nothing to a signal that has already completed, so signals
         * that fired earlier stay successful. Any signal still pending fails, which ends
         * transitionJob with an error.
         */
        override fun cancel() {
            this.enterSignal.completeExceptionally(CancellationException())
            this.exitSignal.completeExceptionally(CancellationException())
            this.replaceSignal.completeExceptionally(CancellationException())
        }
    }

    /**
     * The controller is passed to the fragments' enter and exit animations as their
     * TransitionCoordinator, and updateFragments keeps the current one so the next change can
     * cancel it.
     */
    interface TransitionController : BaseFragment.TransitionCoordinator {
        fun setFragments(newFragments: List<BaseFragment>)
        val isTransitioning: Boolean
        val transitionJob: Deferred<*>
        fun signalExit()
        fun signalReplace()
        fun cancel()
    }

    /**
     * The last entry is the one on screen; this is null only when the list is empty.
     */
    val top: Entry?
        get() = this.entries.lastOrNull()

    /**
     * Each operation assigns a new list here and passes the previous one to updateFragments as
     * old.
     */
    internal var entries: ArrayList<Entry> = arrayListOf(*entries)
        private set

    internal var transitionController: TransitionController? = null
        private set

    /**
     * Fragments restored into the three containers whose tags belong to no entry are removed
     * first, then the top entry is shown without animation. At least one entry must be passed,
     * because updateFragments calls new.last().
     */
    init {
        this.removeOrphanedFragments(this.entries)
        this.updateFragments(listOf(), this.entries, wiping = true, animated = false)
    }

    /**
     * Passing wiping = true makes the body's slide animation depend on the pushed entry's
     * hasBackAction. A caller-supplied controller replaces the default one.
     */
    fun push(entry: Entry, transitionController: TransitionController? = null) {
        // Fragment transactions can't be committed once the state is saved
        if(this.fragmentManager.isStateSaved) {
            this.javaClass.canonicalName
            return
        }

        val oldEntries = this.entries
        val newEntries = oldEntries.plus(entry)
        this.entries = newEntries

        this.updateFragments(oldEntries, newEntries, wiping = true, animated = true, transitionController = transitionController ?: DefaultTransitionController())
    }

    /**
     * Returns false when one entry or none is left, so the last entry is never popped. While the
     * state is saved it returns true but changes nothing. With wiping = false, updateFragments can
     * detect a quick return to the previous entry.
     */
    fun pop(): Boolean {
        if(this.entries.size > 1) {
            if(this.fragmentManager.isStateSaved) {
                this.javaClass.canonicalName
                return true
            }

            val oldEntries = this.entries
            val newEntries = oldEntries.dropLast(1)
            this.entries = newEntries

            this.updateFragments(oldEntries, newEntries, wiping = false, animated = true)

            return true
        } else {
            return false
        }
    }

    /**
     * Swaps only the last entry; for example, [A, B] becomes [A, C]. B leaves through the exit
     * path as navigateFrom. Returns false on an empty stack.
     */
    fun replaceTop(entry: Entry): Boolean {
        if(this.entries.size > 0) {
            // Fragment transactions can't be committed once the state is saved
            if(this.fragmentManager.isStateSaved) {
                return true
            }

            val oldEntries = this.entries
            val newEntries = oldEntries.dropLast(1).plus(entry)
            this.entries = newEntries

            this.updateFragments(oldEntries, newEntries, wiping = true, animated = true)

            return true
        } else {
            return false
        }
    }

    /**
     * The whole list is replaced, and it must not be empty, since updateFragments takes
     * new.last().
     */
    fun setEntries(vararg entries: Entry) {
        if(this.fragmentManager.isStateSaved) {
            this.javaClass.canonicalName
            return
        }
        val oldEntries = this.entries
        val newEntries = arrayListOf(*entries)
        this.entries = newEntries

        this.updateFragments(oldEntries, newEntries, wiping = false, animated = true)
    }

    /**
     * Only fragments sitting in the three stack containers are considered, so fragments elsewhere
     * stay. commitNow applies the removal before the init block looks fragments up by tag.
     */
    private fun removeOrphanedFragments(entries: List<Entry>) {
        val fragmentLayoutIds = setOf(R.id.navigation, R.id.head, R.id.body)

        val fragmentsToKeep = mutableSetOf<String>()
        for(entry in entries) {
            fragmentsToKeep.addAll(listOf(this.navigationFragmentName(entry), this.headFragmentName(entry), entry.bodyFragmentName()))
        }

        val fragments = this.fragmentManager.fragments
            .filter { fragmentLayoutIds.contains(it.id) && !fragmentsToKeep.contains(it.tag) }

        if(fragments.isNotEmpty()) {
            val transaction = this.fragmentManager.beginTransaction().disallowAddToBackStack()

            for (f in fragments) {
                transaction.remove(f)
            }

            transaction.commitNow()
        }
    }

    /**
     * old.lastOrNull() and new.last() are the outgoing and incoming top entries. If they are
     * equal, nothing changes, so replacing the top with an equal entry does nothing.
     */
    internal fun updateFragments(old: List<Entry>, new: List<Entry>, wiping: Boolean, animated: Boolean, transitionController: TransitionController = DefaultTransitionController()) {
        val oldFirst = old.lastOrNull()
        val newFirst = new.last()

        if(newFirst == oldFirst) {
            return
        }

        // Going back to the previous entry while the current transition is still running
        val singleTop = !wiping && old.takeLast(2).firstOrNull() == newFirst &&
            this.transitionController?.transition?.isActive == true

        // Cancelling the previous controller fails its pending signals. Its transitionJob then
        // ends with an error, which runs that transition's cleanUpFragments through the error
        // callback of subscribeUiWith.
        this.transitionController?.cancel()
        this.transitionController = null

        // navigateFrom is null when the change is not animated or is a singleTop return. The old
        // top then gets no exit animation and is handled only by the remove and detach loops.
        val navigateFrom = if(animated && !singleTop) {
            oldFirst
        } else {
            null
        }

        // This chooses between slide and fade for the body. A wiping change uses the new entry's
        // back action. Otherwise the change slides only when the leaving entry has one and the old
        // stack held more than one entry.
        val navigationAnimation = when {
            wiping -> newFirst.hasBackAction()
            navigateFrom == null -> false
            else -> navigateFrom.hasBackAction() && old.size > 1
        }

        // When navigateFrom is null the right side is null, so navigationChanged is true and the
        // navigation fragment fades in. headChanged follows the same rule.
        val navigationChanged = this.navigationFragmentName(newFirst) != navigateFrom?.let { this.navigationFragmentName(it) }

        val sharedIds = this.containerIds(newFirst).intersect(navigateFrom?.let { this.containerIds(it) } ?: setOf())
        // This follows the same rule as navigationChanged, using the head fragment name instead.
        val headChanged = this.headFragmentName(newFirst) != navigateFrom?.let { this.headFragmentName(it) }

        // Names of newFirst and navigateFrom are left out of both loops below. The new top's
        // fragments therefore stay, and the leaving ones stay on screen for their exit animation.
        val transaction = this.fragmentManager.beginTransaction().disallowAddToBackStack()

        // Remove the fragments of entries that left the stack
        for(name in (old - new).flatMap { this.allFragmentNames(it) } - this.allFragmentNames(newFirst) - (navigateFrom?.let { this.allFragmentNames(it) } ?: setOf())) {
            // For example, popping [A, B] to [A] makes B navigateFrom, so none of B's names are
            // removed here; cleanUpFragments removes them after the transition.
            this.fragmentManager.findFragmentByTag(name)?.let { f ->
                transaction.remove(f)
            }
        }

        // Detach the fragments of entries that stay in the stack but are not shown
        for(name in new.flatMap { this.allFragmentNames(it) } - this.allFragmentNames(newFirst) - (navigateFrom?.let { this.allFragmentNames(it) } ?: setOf())) {
            // For example, pushing C onto [A, B] detaches only A's fragments here. B is
            // navigateFrom, so it is detached by cleanUpFragments once its exit ends. Fragments
            // that are already detached are skipped.
            this.fragmentManager.findFragmentByTag(name)?.let { f ->
                if(!f.isDetached) {
                    transaction.detach(f)
                }
            }
        }

        // An existing fragment under the tag is reused and reattached if detached. Otherwise the
        // lambda after ?: is invoked at once to create one, add it to its container and return it.
        // Head and body follow the same pattern.
        val navigationFragment = this.fragmentManager.findFragmentByTag(this.navigationFragmentName(newFirst))
            ?.let { f ->
                if(f.isDetached) {
                    transaction.attach(f)
                }
                f
            }
            ?: {
                val f = this.createNavigationFragment(newFirst)
                transaction.add(R.id.navigation, f, this.navigationFragmentName(newFirst))
                f
            }()
        val headFragment = this.fragmentManager.findFragmentByTag(this.headFragmentName(newFirst))
            ?.let { f ->
                if(f.isDetached) {
                    transaction.attach(f)
                }
                f
            }
            ?: {
                val f = this.createHeadFragment(newFirst)
                transaction.add(R.id.head, f, this.headFragmentName(newFirst))
                f
            }()

        val bodyFragment = this.fragmentManager.findFragmentByTag(newFirst.bodyFragmentName())
            ?.let { f ->
                if(f.isDetached) {
                    transaction.attach(f)
                }
                f
            }
            ?: {
                val f = this.createBodyFragment(newFirst)
                transaction.add(R.id.body, f, newFirst.bodyFragmentName())
                f
            }()

        // The new fragments register with the controller before their enter animations start.
        // Navigation and head use PAGE_CHANGED when their fragment stays the same and fade in when
        // it changes. The exit signal is tied to the result of the navigation fragment's enter
        // transition.
        if(animated && !singleTop) {
            transitionController.setFragments(listOf(navigationFragment, headFragment, bodyFragment).filterIsInstance<BaseFragment>())
            this.transitionController = transitionController

            val navAnim = if(navigationChanged) BaseFragment.EnterAnimation.FADE_IN else BaseFragment.EnterAnimation.PAGE_CHANGED
            val headAnim = if(headChanged) BaseFragment.EnterAnimation.FADE_IN else BaseFragment.EnterAnimation.PAGE_CHANGED
            val bodyAnim = if(navigationAnimation) BaseFragment.EnterAnimation.SLIDE_IN else BaseFragment.EnterAnimation.FADE_IN

            val navigationEnter = runTransition(navigationFragment, navAnim, wiping, sharedIds, transitionController)
            navigationEnter?.always { transitionController.signalExit() }
            applyTransition(headFragment, headAnim, wiping, transitionController)
            applyTransition(bodyFragment, bodyAnim, wiping, transitionController)
        } else {
            // Without an animated enter, exit is signalled at once so transitionJob depends only
            // on the replace signal.
            transitionController.signalExit()
        }

        // Committed after the enter transitions are set up, and synchronously, so the leaving
        // fragments can be found by tag right below.
        transaction.commitNow()

        // Navigation and head exit only when they change, since unchanged ones are shared with the
        // new top, while the body always exits. Replace is signalled after every exit job ends,
        // whether it succeeds or fails. When transitionJob ends, either way, the leaving entry is
        // cleaned up against the new list.
        if(navigateFrom != null) {
            val navigationAnim = BaseFragment.ExitAnimation.FADE_OUT
            val headAnim = BaseFragment.ExitAnimation.FADE_OUT
            val bodyAnim = if (navigationAnimation) BaseFragment.ExitAnimation.SLIDE_OUT else BaseFragment.ExitAnimation.FADE_OUT

            val navigationToExit = if (navigationChanged)
                this.fragmentManager.findFragmentByTag(this.navigationFragmentName(navigateFrom))
                    ?.let { runResultTransition(it, navigationAnim, wiping, sharedIds, transitionController) }
            else
                null

            val headToExit = if (headChanged)
                this.fragmentManager.findFragmentByTag(this.headFragmentName(navigateFrom))
                    ?.let { applyResultTransition(it, headAnim, wiping, transitionController) }
            else
                null

            val bodyToExit = this.leavingFragment(navigateFrom.bodyFragmentName())
                ?.let { applyResultTransition(it, bodyAnim, wiping, transitionController) }

            val exitJobs = listOfNotNull(navigationToExit, headToExit, bodyToExit)
            GlobalScope.async { exitJobs.awaitAll() }.always { transitionController.signalReplace() }

            transitionController.transitionJob.subscribeUiWith(this,
                { stack, _ -> stack.cleanUpFragments(new, navigateFrom, navigationChanged, headChanged) },
                { stack, _ -> stack.cleanUpFragments(new, navigateFrom, navigationChanged, headChanged) })
        } else {
            // No fragment leaves with an animation, so replace is signalled at once.
            transitionController.signalReplace()
        }

        // animateChangeCallback runs only after a successful enter, so a cancelled transition does
        // not call it.
        if(animated) {
            transitionController.transition.successUiWith(this) { stack, _ -> stack.animateChangeCallback() }
        }
    }

    /**
     * Replays the ENTER animation on the top entry's fragments that already exist, and returns
     * early when the stack is empty.
     */
    fun enterCurrent() {
        val fragments = this.top?.let { listOfNotNull(this.fragmentManager.findFragmentByTag(this.navigationFragmentName(it)), this.fragmentManager.findFragmentByTag(this.headFragmentName(it)), this.fragmentManager.findFragmentByTag(it.bodyFragmentName())) }?.filterIsInstance<BaseFragment>() ?: return
        val transitionController = EnterSignalHolder(fragments)
        fragments.forEach { f -> f.animateEnter(BaseFragment.EnterAnimation.ENTER, true, transitionController) }
    }

    override fun toString(): String {
        return this.entries.joinToString(", ")
    }

    internal fun navigationFragmentName(entry: Entry): String = entry.navigationFragmentName(this.mainActivity)
    internal fun headFragmentName(entry: Entry): String = entry.headFragmentName(this.mainActivity)

    /**
     * A set, so an entry whose fragments share a name yields fewer than three tags.
     */
    private fun allFragmentNames(entry: Entry): Set<String> =
        setOf(this.navigationFragmentName(entry), this.headFragmentName(entry), entry.bodyFragmentName())

    /**
     * The ids shared by two navigation fragment classes come from intersecting these sets in
     * updateFragments.
     */
    private fun containerIds(entry: Entry): Set<Int> = entry.navigationFragmentClass(this.mainActivity).getSharedElements()

    /**
     * The class is instantiated by name and cast to ContentFragment. The entry is attached under
     * the backStackEntry key, as for head and body.
     */
    private fun createNavigationFragment(entry: Entry): ContentFragment {
        val fragment = Fragment.instantiate(this.mainActivity, entry.navigationFragmentClass(this.mainActivity).name) as ContentFragment
        return fragment.withArgument("backStackEntry", entry)
    }

    internal fun createHeadFragment(entry: Entry): BaseFragment =
        entry.headFragment(this.mainActivity).withArgument("backStackEntry", entry)

    internal fun createBodyFragment(entry: Entry): BaseFragment =
        entry.bodyFragment(this.mainActivity).withArgument("backStackEntry", entry)

    // Detaches the fragments of an entry that is still in the stack, removes them otherwise
    private fun cleanUpFragments(entries: List<Entry>, entry: Entry, navigation: Boolean, head: Boolean) {
        // Runs when a transition ends, which can be after the state is saved, so it commits with
        // commitNowAllowingStateLoss; commitNow would throw then. Navigation and head are handled
        // only when they changed, because unchanged ones belong to the new top.
        val transaction = this.fragmentManager.beginTransaction().disallowAddToBackStack()
        if(entries.contains(entry)) {
            if(navigation) {
                this.leavingFragment(this.navigationFragmentName(entry))?.let { f ->
                    if(!f.isDetached) {
                        transaction.detach(f)
                    }
                }
            }
            if(head) {
                this.leavingFragment(this.headFragmentName(entry))?.let { f ->
                    if(!f.isDetached) {
                        transaction.detach(f)
                    }
                }
            }
            this.leavingFragment(entry.bodyFragmentName())?.let { f ->
                if(!f.isDetached) {
                    transaction.detach(f)
                }
            }
        } else {
            if(navigation) {
                this.leavingFragment(this.navigationFragmentName(entry))?.let { f ->
                    transaction.remove(f)
                }
            }
            if(head) {
                this.leavingFragment(this.headFragmentName(entry))?.let { f ->
                    transaction.remove(f)
                }
            }
            this.leavingFragment(entry.bodyFragmentName())?.let { f ->
                transaction.remove(f)
            }
        }
        transaction.commitNowAllowingStateLoss()
    }

    /**
     * The fragment an entry that left has under this tag, unless the entry now on top shows it: a
     * later change may have taken it over by its tag, as one that cancelled the transition does.
     */
    private fun leavingFragment(name: String): Fragment? =
        this.fragmentManager.findFragmentByTag(name)?.takeIf { this.top?.let { top -> name in this.allFragmentNames(top) } != true }

    /**
     * Describes one screen: which fragment classes fill the navigation, head and body containers,
     * the tags they use, and layout sizes. Subclasses must also be Parcelable.
     */
    abstract class Entry: Parcelable {
        open val clearOnPop: Boolean = false

        open val addToStack: Boolean = false

        open val singleTop: Boolean = false

        open val animated: Boolean = false

        /**
         * By default the head's offset is computed by clampOffset from the full height and insets.
         */
        open fun headHeight(mainActivity: MainActivity, height: Int, top: Int, bottom: Int): Int = clampOffset(height, top, bottom)
        abstract fun headWidth(mainActivity: MainActivity, width: Int, start: Int, end: Int): Int

        open fun navigationFragmentClass(mainActivity: MainActivity): Class<out ContentFragment> = NavigationBackFragment::class.java
        abstract fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment>
        abstract fun bodyFragmentClass(): Class<out BaseFragment>

        open fun headFragment(mainActivity: MainActivity): BaseFragment = Fragment.instantiate(mainActivity, this.headFragmentClass(mainActivity).name) as BaseFragment
        open fun bodyFragment(mainActivity: MainActivity): BaseFragment = Fragment.instantiate(mainActivity, this.bodyFragmentClass().name) as BaseFragment

        /**
         * Not open, so the navigation tag is always the class name, while head and body names can
         * be overridden to give separate instances.
         */
        fun navigationFragmentName(mainActivity: MainActivity): String = this.navigationFragmentClass(mainActivity).name
        open fun headFragmentName(mainActivity: MainActivity): String =
            this@Entry.headFragmentClass(mainActivity).name

        open fun bodyFragmentName(): String = this.bodyFragmentClass().name

        open fun sidePanelWidth(width: Int, left: Int, right: Int): Int = 0
        open fun topInset(mainActivity: MainActivity, height: Int, top: Int, bottom: Int): Int = 0

        abstract fun hasBackAction(): Boolean
        open fun isInterceptingBack(mainActivity: MainActivity): Boolean = false

        open fun canNavigate(mainActivity: MainActivity): Boolean = true

        open fun getTitle(mainActivity: MainActivity): String? = null

        companion object {
            /**
             * Takes 45% of the space left after subtracting both insets, clamped to 180 dp at
             * least and to 300 dp short of that space at most. The lower bound is tested first and
             * wins if the bounds cross. With density 2 and byRatio 1000 and no insets, 450 exceeds
             * 1000 - 600 = 400, so it returns 400. With byRatio 600, 270 is raised to 360.
             */
            fun clampOffset(byRatio: Int, left: Int, right: Int): Int {
                val width = (byRatio - left - right).toFloat()
                var offset = 0.45f * width
                val lowerBound = 180 * DensityValues.density
                val upperBound = width - 300 * DensityValues.density

                if(offset < lowerBound) {
                    offset = lowerBound
                } else if(offset > upperBound) {
                    offset = upperBound
                }

                return left + offset.roundToInt()
            }
        }
    }
}
