/*
 * Hosts the activity for the ID UI: it picks the starting screens from the presentation info, the
 * sign-in state and the remote configuration, and keeps them as entries in a BackStack that it
 * pushes, replaces and pops. Every push passes a maintenance check, which swaps non-animated
 * entries for a maintenance screen. After each panel change the layout is recomputed from the top
 * entry. In mobile landscape a side panel sets the panel's left margin and the head's width;
 * otherwise the top inset sets the panel's top margin and the head's height. Configuration
 * callbacks, touch blocking during transitions, locale wrapping of the context and a tag-based
 * dialog helper round it out, and a weak static reference lets other code reach the live instance.
 */
package com.sellerex.id.ui

import android.animation.Animator
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.ViewCompat
import com.sellerex.id.IdLoginDetails
import com.sellerex.id.IdPendingRegistration
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.background.BackgroundDrawable
import com.sellerex.id.model.IdProfile
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.ingame.addfriends.IngameAddFriendsFragment
import com.sellerex.id.ui.ingame.invite.IngameInviteToPlayFragment
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment
import com.sellerex.id.ui.invitefriends.friends.IngameFriendsFragment
import com.sellerex.id.ui.login.LoginFlowFragment
import com.sellerex.id.ui.messages.MessagesFragment
import com.sellerex.id.ui.onboarding.OnboardingFlowFragment
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.profile_v1.ProfileV1Fragment
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment
import com.sellerex.id.ui.register.RegisterFlowFragment
import com.sellerex.id.ui.scancode.ScanCodeFragment
import com.sellerex.id.ui.settings.SettingsFragment
import com.sellerex.id.ui.sharedaccountselector.SharedAccountSelectorFragment
import com.sellerex.id.ui.tutorial.TutorialFragment
import com.sellerex.id.ui.youngplayer.login.YoungPlayerLoginFlowFragment
import com.sellerex.id.ui.youngplayer.register.YoungPlayerRegisterFlowFragment
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.DensityValues
import com.sellerex.id.util.RemoteConfigKey
import com.sellerex.id.util.marginParams
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.whenLaidOut
import com.sellerex.id.view.RootFrameLayout
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import java.lang.ref.WeakReference
import java.util.WeakHashMap
import kotlin.math.abs
import kotlin.math.max

class MainActivity : AppCompatActivity(), SupercellId.ConfigurationListener {
    companion object {
        /**
         * Held weakly so the static field does not keep a finished activity alive. onCreate sets
         * it, and onDestroy clears it only when it still points at that instance.
         */
        private var currentInstance: WeakReference<MainActivity>? = null

        /**
         * Null once onDestroy has cleared the reference or the activity has been collected.
         */
        val current: MainActivity?
            get() = currentInstance?.get()

        /**
         * Nothing here caches the flag, so each access reflects the remote configuration at the
         * moment of the call.
         */
        @JvmStatic
        val isMaintenanceMode: Boolean
            get() = SupercellId.remoteConfiguration.getBoolean(RemoteConfigKey.MAINTENANCE)

        @JvmStatic
        fun updateLayoutOnPanelLaidOut(activity: MainActivity) {
            // Both steps read sizes from the root layout and the top entry, so they run only once
            // the panel has a laid-out size.
            activity.findViewById<FrameLayout>(R.id.panel).whenLaidOut {
                updatePanelMargins(activity)
                updateHeadSize(activity)
            }
        }

        @JvmStatic
        fun showOnboardingIfNeeded(activity: MainActivity, profile: IdProfile, isInOnCreate: Boolean, isForced: Boolean) {
            // Skipped while finishing and when onboarding is already the top entry, so repeated
            // profile fetches do not stack a second onboarding flow.
            if (!activity.isFinishing && activity.entryList.lastOrNull() !is OnboardingFlowFragment.BackStackEntry) {
                if (profile.canChangeName()) {
                    // pushEntries hands setEntries only this entry, so the current list is passed
                    // into the entry itself. In maintenance mode the entry is swapped for the
                    // maintenance screen unless it is animated.
                    activity.pushEntries(OnboardingFlowFragment.BackStackEntry(profile, activity.entryList, isInOnCreate, isForced))
                }
            }
        }

        @JvmStatic
        fun updateHeadSize(activity: MainActivity) {
            // Mobile landscape places the head beside the panel, so the top entry sets its width;
            // otherwise the head sits above the panel and the entry sets its height. With an empty
            // back stack the value is null and the head keeps its size.
            if (activity.resources.isMobileLandscape) {
                activity.getHeadWidthValue()?.let {
                    activity.findViewById<FrameLayout>(R.id.head).apply {
                        layoutParams.width = it
                    }.requestLayout()
                }
            } else {
                activity.getHeadHeightValue()?.let {
                    activity.findViewById<FrameLayout>(R.id.head).apply {
                        layoutParams.height = it
                    }.requestLayout()
                }
            }
        }

        @JvmStatic
        fun updatePanelMargins(activity: MainActivity) {
            // Landscape phone: the panel starts after the side panel. Portrait phone: the panel
            // starts below the top inset, and the head background rounds its corners only when
            // that inset is non-zero. When isSortOfATablet is true outside mobile landscape,
            // neither branch runs and the margins stay as they are.
            if (activity.resources.isMobileLandscape) {
                activity.findViewById<FrameLayout>(R.id.panel).apply {
                    marginParams?.leftMargin = activity.getSidePanelWidth()
                }.requestLayout()
            } else if (!activity.resources.isSortOfATablet) {
                activity.findViewById<FrameLayout>(R.id.panel).apply {
                    marginParams?.topMargin = activity.getTopInsetValue()
                    activity.headBackground.cornerRadius = activity.getCornerRadiusValue()
                }.requestLayout()
            }
        }
    }

    /**
     * Its getScid value drives the choice of entries and whether the profile check runs. On
     * recreation the saved copy wins over the intent.
     */
    var presentationInfo: PresentationInfo? = null

    /**
     * Assigned in onCreate after the layout is set, so members that can run earlier check
     * isInitialized first.
     */
    internal lateinit var backStack: BackStack
    internal val headBackground: BackgroundDrawable by lazy { BackgroundDrawable(resources) }

    /**
     * Used as a weak set: a key disappears once the listener is no longer referenced elsewhere,
     * and the value 0 carries no meaning.
     */
    private val listeners: WeakHashMap<ActivityListener, Int> = WeakHashMap()
    internal var rootBounds: Rect? = null
    private var headAnimator: Animator? = null
    val backgroundState by lazy { BackgroundState(this) }
    private var panelAnimator: Animator? = null

    private val sideInsetSize by lazy { resources.getDimensionPixelSize(R.dimen.shadow_size) }

    private val insetsListener by lazy { WindowInsetsListener(InsetsListenerFactory(this)) }

    /**
     * Extra width the head reaches past the panel edge. For example, a shadow_size of 16 px gives
     * 16 in mobile landscape and 0 everywhere else.
     */
    val sideInset: Int
        get() = if (resources.isMobileLandscape) sideInsetSize else 0

    /**
     * A head layout change can shift the top inset or the side panel width, so the margins are
     * recomputed. The guard avoids reading backStack before onCreate assigns it, because accessing
     * an unset lateinit property throws.
     */
    private val headLayoutListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        if (this::backStack.isInitialized) {
            updatePanelMargins(this)
        }
    }

    /**
     * abs keeps the overlap positive whatever sign the dimension has; in mobile landscape there is
     * no overlap.
     */
    private val bodyOverdraw: Int
        get() = if (!resources.isMobileLandscape) {
            abs(resources.getDimensionPixelSize(R.dimen.body_overdraw))
        } else {
            0
        }

    /**
     * True whenever there is no side panel. That holds outside mobile landscape, and also when the
     * top entry reports a zero width or the stack is empty.
     */
    val isAtRoot: Boolean
        get() = getSidePanelWidth() == 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // 新实例启动后，finish 掉上一个实例，确保同一时间只有一个 MainActivity 在跑
        currentInstance?.get()?.takeIf { it != this }?.finish()
        currentInstance = WeakReference(this)
        // If the superclass fails during creation, the UI is dismissed at once and the rest of the
        // setup is skipped.
        try {
            super.onCreate(savedInstanceState)
        } catch (e: Exception) {
            javaClass.canonicalName
            SupercellId.dismissWithoutAnimation(this)
            return
        }
        // Without initialised SupercellId state there is nothing to build screens from, so the
        // activity is dismissed.
        if (!SupercellId.isInitialized) {
            SupercellId.dismissWithoutAnimation(this)
        } else {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
            setContentView(R.layout.activity_main)
            // The environment label is made visible only outside production.
            if (!SupercellId.sharedServices.config.isProdEnvironment) {
                findViewById<TextView>(R.id.envTextView).visibility = View.VISIBLE
            }
            ViewCompat.setBackground(findViewById<View>(R.id.head_background), headBackground)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // The head background is drawn in software on older devices
                findViewById<View>(R.id.head_background).setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            }

            val root = findViewById<RootFrameLayout>(R.id.root_layout)
            val panel = findViewById<FrameLayout>(R.id.panel)
            val head = findViewById<FrameLayout>(R.id.head)
            // The root layout follows panel layout changes, and this activity follows head layout
            // changes through headLayoutListener.
            panel.addOnLayoutChangeListener(root.layoutChangeListener)
            head.addOnLayoutChangeListener(headLayoutListener)
            // An orientation requested by the intent is applied on every API level except 26.
            if (intent.hasExtra("ORIENTATION")) {
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                    requestedOrientation = intent.getIntExtra("ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
            // In landscape phone mode the window pans when the keyboard opens; elsewhere it
            // resizes to the space left above the keyboard.
            if (resources.isMobileLandscape) {
                // 只在窄屏手机模式下全屏
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            } else {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            }
            // The saved INFO from onSaveInstanceState takes priority, and the launching intent is
            // used only on a fresh start.
            presentationInfo = savedInstanceState?.getParcelable("INFO") ?: intent.getParcelableExtra("INFO")
            // A saved stack is restored when present; if nothing is restored, a new stack is built
            // from the computed entries. Both receive a callback that re-lays out the panel and
            // the head after each change.
            backStack = savedInstanceState?.let {
                it.restoreBackStack(this, supportFragmentManager) { updateLayoutOnPanelLaidOut(this) }
            } ?: BackStack(this, supportFragmentManager, { updateLayoutOnPanelLaidOut(this) }, *entries)
            if (savedInstanceState == null) {
                // Opened during maintenance: the maintenance screen replaces the entries.
                if (isMaintenanceMode) pushEntries(*entries)
                // Only a fresh stack is entered here. A restored stack is not entered again; only
                // its layout is refreshed once the root has been laid out.
                backStack.enterCurrent()
                findViewById<RootFrameLayout>(R.id.root_layout).whenLaidOut {
                    updateHeadSize(this)
                    updatePanelMargins(this)
                }
            } else {
                findViewById<RootFrameLayout>(R.id.root_layout).whenLaidOut {
                    updateLayoutOnPanelLaidOut(this)
                }
            }
            // The profile check runs on every creation, whether restored or fresh.
            checkAndShowNotice(false)
            // Registered here and removed in onDestroy, so maintenance and social-feature changes
            // reach the activity only while it exists.
            SupercellId.addConfigurationListener(this)
            // This applies only in mobile landscape. The negative right margin lets the head reach
            // past its frame by sideInset, the matching padding keeps its content in place, and
            // the background's margin keeps it inside the original edge. With a 16 px inset, the
            // head grows 16 px to the right while its children stay where they were.
            if (sideInset > 0) {
                findViewById<FrameLayout>(R.id.head).apply {
                    marginParams?.rightMargin = -sideInset
                    setPadding(paddingLeft, paddingTop, paddingRight + sideInset, paddingBottom)
                }
                findViewById<View>(R.id.head_background).marginParams?.rightMargin = sideInset
            }
            // This applies only outside mobile landscape. The body is pulled up under the head by
            // bodyOverdraw and padded by the same amount, so its content stays in place while its
            // top overlaps the head.
            if (bodyOverdraw > 0) {
                findViewById<FrameLayout>(R.id.body).apply {
                    marginParams?.topMargin = -bodyOverdraw
                    setPadding(paddingLeft, paddingTop + bodyOverdraw, paddingRight, paddingBottom)
                }
            }
            if (!resources.isSortOfATablet) {
                // Swallow clicks on the dimmer
                findViewById<View>(R.id.dimmer).setOnClickListener { }
            }
            // Inset changes are delivered to insetsListener only in mobile landscape.
            if (resources.isMobileLandscape) {
                findViewById<RootFrameLayout>(R.id.root_layout).addInsetsCallback(insetsListener)
            }
        }
    }

    fun checkAndShowNotice(isInOnCreate: Boolean, isSignedIn: Boolean = false) {
        // The profile check is skipped in maintenance mode, in the login and profile-selector
        // flows (unless a sign-in there has just ended), without a player token, or with social
        // features off. Profile errors are ignored.
        val shouldCheckProfile: Boolean = !isMaintenanceMode &&
                (isSignedIn || presentationInfo?.getScid() != "login" &&
                presentationInfo?.getScid() != "profile-selector") &&
                SupercellId.sharedServices.canShowProfile() &&
                SupercellId.sharedServices.config.getSocialFeatureEnabled()
        // The result handler gets the activity as a parameter from subscribeUiWith. Onboarding is
        // offered only when the fetched profile can still change its name.
        if (shouldCheckProfile) {
            SupercellId.sharedServices.profile.fetchProfile().subscribeUiWith(this, { activity: MainActivity, profile: IdProfile ->
                showOnboardingIfNeeded(activity, profile, isInOnCreate, false)
            }, { _: MainActivity, _: Exception -> })
        }
    }

    /**
     * Recomputed on each access. The checks run in this order: a login scid, a profile-selector
     * scid, then whether a game account token exists. With a token and a showable profile, the
     * social flag chooses between the v1 profile and the deep-link stacks. Without a showable
     * profile, the pending login, pending registration, saved accounts, tutorial and importable
     * accounts are tried in that order. For example, the in-game-friends scid with social features
     * on yields the profile, invite-friends and in-game-friends entries.
     */
    @Suppress("NestedBlockDepth")
    internal val entries: Array<BackStack.Entry>
        get() = if (presentationInfo?.getScid() == "login") {
            arrayOf(createLoginEntry(SupercellId.pendingLogin, true))
        } else if (presentationInfo?.getScid() == "profile-selector") {
            arrayOf(ProfileSelectorFragment.BackStackEntry())
        } else if (SupercellId.sharedServices.config.hasGameAccountToken) {
            if (SupercellId.sharedServices.account?.canShowProfile == true) {
                if (!SupercellId.sharedServices.config.getSocialFeatureEnabled()) {
                    arrayOf(ProfileV1Fragment.BackStackEntry())
                } else {
                    when (presentationInfo?.getScid()) {
                        "scan-code" -> arrayOf(ProfileFragment.BackStackEntry(), ScanCodeFragment.BackStackEntry())
                        "add-friends" -> arrayOf(IngameAddFriendsFragment.BackStackEntry())
                        "in-game-friends" -> arrayOf(ProfileFragment.BackStackEntry(), InviteFriendsFragment.BackStackEntry(),
                                IngameFriendsFragment.BackStackEntry())
                        "invite-players" -> arrayOf(IngameInviteToPlayFragment.BackStackEntry())
                        else -> toInitialEntries(presentationInfo)
                    }
                }
            } else {
                val pendingLogin = SupercellId.pendingLogin
                val pendingRegistration = SupercellId.pendingRegistration
                val isConnect = presentationInfo?.getScid() == "connect"
                when {
                    pendingLogin != null -> arrayOf(AuthenticationFragment.BackStackEntry(), createLoginEntry(pendingLogin))
                    pendingRegistration != null -> arrayOf(AuthenticationFragment.BackStackEntry(), createRegisterEntry(pendingRegistration))
                    // Saved accounts lead to the selector unless the caller asked to connect; in
                    // that case the tutorial and import checks come next.
                    SupercellId.accounts.isNotEmpty() && !isConnect -> arrayOf(ProfileSelectorFragment.BackStackEntry())
                    !SupercellId.isTutorialComplete() -> arrayOf(TutorialFragment.BackStackEntry(true))
                    SupercellId.sharedServices.accountsToImport.isNotEmpty() -> arrayOf(SharedAccountSelectorFragment.BackStackEntry())
                    else -> arrayOf(AuthenticationFragment.BackStackEntry())
                }
            }
        } else {
            // Without a token, a pending login opens over the profile selector when accounts
            // exist. With no accounts, the login flow opens whether or not pending details are
            // present.
            val pendingLogin = SupercellId.pendingLogin
            when {
                pendingLogin != null && SupercellId.accounts.isNotEmpty() ->
                    arrayOf(ProfileSelectorFragment.BackStackEntry(), createLoginEntry(pendingLogin))
                SupercellId.accounts.isNotEmpty() -> arrayOf(ProfileSelectorFragment.BackStackEntry())
                else -> arrayOf(createLoginEntry(pendingLogin))
            }
        }

    /**
     * A null entry from the presentation info is dropped by listOfNotNull. In mobile landscape,
     * messages and settings open on their own; every other entry, and every entry outside that
     * mode, gets the profile underneath. For example, a settings entry gives one entry on a
     * landscape phone and two in portrait.
     */
    private fun toInitialEntries(info: PresentationInfo?): Array<BackStack.Entry> {
        val entry = info?.toBackStackEntry()
        return if (resources.isMobileLandscape) {
            if (entry is MessagesFragment.BackStackEntry || entry is SettingsFragment.BackStackEntry) {
                listOfNotNull(entry)
            } else {
                listOfNotNull(ProfileFragment.BackStackEntry(), entry)
            }
        } else {
            listOfNotNull(ProfileFragment.BackStackEntry(), entry)
        }.toTypedArray()
    }

    /**
     * A young-player configuration switches to its own flow. The details may be null, and animated
     * defaults to false, which means pushEntry and pushEntries replace the entry with the
     * maintenance screen during maintenance.
     */
    private fun createLoginEntry(details: IdLoginDetails? = null, animated: Boolean = false): BackStack.Entry =
        if (SupercellId.sharedServices.config.isYoungPlayer()) {
            YoungPlayerLoginFlowFragment.BackStackEntry(details, animated)
        } else {
            LoginFlowFragment.BackStackEntry(details, animated)
        }

    /**
     * Same young-player split as createLoginEntry, applied to registration.
     */
    private fun createRegisterEntry(registration: IdPendingRegistration? = null): BackStack.Entry =
        if (SupercellId.sharedServices.config.isYoungPlayer()) {
            YoungPlayerRegisterFlowFragment.BackStackEntry(registration)
        } else {
            RegisterFlowFragment.BackStackEntry(registration)
        }

    /**
     * Called for either direction of the change, and the whole stack is rebuilt from entries each
     * time. Turning maintenance on collapses non-animated entries into the maintenance screen;
     * turning it off brings back the computed start screens. The rebuild is posted to the UI
     * thread, which owns the views.
     */
    override fun onMaintenanceChanged(maintenanceMode: Boolean) {
        runOnUiThread {
            pushEntries(*entries)
        }
    }

    /**
     * Only re-enabling social features triggers a profile check; disabling them changes nothing
     * here.
     */
    override fun onSocialFeatureDisabledChanged(isSocialFeatureDisabled: Boolean) {
        runOnUiThread {
            if (!isSocialFeatureDisabled) {
                checkAndShowNotice(false)
            }
        }
    }

    override fun onDestroy() {
        // Cleared only if no newer instance has taken the slot, because a new activity's onCreate
        // may already have replaced it.
        if (currentInstance?.get() == this) currentInstance = null
        SupercellId.removeConfigurationListener(this)
        (findViewById<RootFrameLayout>(R.id.root_layout))?.removeInsetsCallback(insetsListener)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // INFO is stored under the key that onCreate reads back, so it takes priority over the
        // intent on recreation.
        outState.putParcelable("INFO", presentationInfo)
        outState.putParcelableArrayList("backstack", backStack.entries)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        SupercellId.onWindowClientStart()
        val top = backStack.top
        // The head background is active only when system animations are on and the top entry
        // intercepts back. With no top entry it stays inactive and is shown with no title.
        headBackground.active = areSystemAnimationsEnabled() && (top?.isInterceptingBack(this@MainActivity) ?: false)
        headBackground.setShown(top?.canNavigate(this) ?: true, false)
        headBackground.setAppIconShadow(top?.getTitle(this), false)
        super.onStart()
    }

    override fun onStop() {
        headBackground.active = false
        SupercellId.onWindowClientStop()
        super.onStop()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Each of the seven standard trim levels clears cached images from memory; any other level
        // value is ignored.
        when (level) {
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL, ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW,
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE, ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN,
            ComponentCallbacks2.TRIM_MEMORY_BACKGROUND, ComponentCallbacks2.TRIM_MEMORY_COMPLETE,
            ComponentCallbacks2.TRIM_MEMORY_MODERATE ->
                SupercellId.clearImageAssetsFromMemoryCache()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // While a back stack transition runs, touches are reported as consumed and never reach the
        // views, so taps cannot act on views that are still moving.
        if (backStack.transitionController?.isTransitioning == true) {
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyUp(keyCode, event)
    }

    val entryList: List<BackStack.Entry>
        get() = backStack.entries

    /** The transition of a panel change: margins and head size follow the new top entry. */
    fun animatePanelChange() = updateLayoutOnPanelLaidOut(this)

    fun getBackStackSize(): Int {
        return backStack.entries.size
    }

    /**
     * During maintenance a non-animated entry is replaced by a single maintenance screen, which is
     * pushed only if it is not already on top. The transition callback is not passed on in that
     * case.
     */
    fun pushEntry(entry: BackStack.Entry, callback: BackStack.TransitionController? = null) {
        if (isMaintenanceMode && !entry.animated) {
            if (backStack.top is MaintenanceModeFragment.BackStackEntry) {
                return
            }
            backStack.push(MaintenanceModeFragment.BackStackEntry())
        } else {
            backStack.push(entry, callback)
        }
    }

    /**
     * Uses the same maintenance swap as pushEntry but without the already-on-top check, so the top
     * is replaced even when it is already the maintenance screen.
     */
    fun replaceTopEntry(newEntry: BackStack.Entry) {
        if (isMaintenanceMode && !newEntry.animated) {
            backStack.replaceTop(MaintenanceModeFragment.BackStackEntry())
        } else {
            backStack.replaceTop(newEntry)
        }
    }

    override fun onBackPressed() {
        popBackStack()
    }

    /**
     * The keyboard is hidden first. When pop reports false, the whole UI is dismissed instead.
     */
    fun popBackStack() {
        hideKeyboard()
        if (!backStack.pop()) {
            SupercellId.dismiss()
        }
    }

    /**
     * Replaces the whole stack with the given entries. For example, with maintenance on, [login
     * (not animated), profile (not animated), scan (animated)] becomes [maintenance, scan]. With
     * maintenance off the list passes through unchanged.
     */
    fun pushEntries(vararg newEntries: BackStack.Entry) {
        var activityEntries = arrayOf<BackStack.Entry>()
        newEntries.forEach {
            if (isMaintenanceMode && !it.animated) {
                // Consecutive entries collapse into a single maintenance screen
                if (activityEntries.lastOrNull() !is MaintenanceModeFragment.BackStackEntry) {
                    activityEntries += MaintenanceModeFragment.BackStackEntry()
                }
            } else {
                activityEntries += it
            }
        }

        backStack.setEntries(*activityEntries)
    }

    /**
     * Only portrait phones get a top inset, which the top entry computes from the root height and
     * the system bar insets. The value is 0 in landscape, on tablet-sized screens, or when the
     * stack is empty.
     */
    private fun getTopInsetValue(): Int =
            if (!resources.isLandscape && !resources.isSortOfATablet) {
                backStack.top?.topInset(this@MainActivity,
                        findViewById<RootFrameLayout>(R.id.root_layout).height,
                        findViewById<RootFrameLayout>(R.id.root_layout).systemWindowInsets.top,
                        findViewById<RootFrameLayout>(R.id.root_layout).systemWindowInsets.bottom) ?: 0
            } else {
                0
            }

    private fun getCornerRadiusValue(): Float {
        // For example, with a density of 2.0 the head corners get a 24 px radius whenever a top
        // inset exists.
        return if (getTopInsetValue() == 0) 0f else 12 * DensityValues.density
    }

    /**
     * Applies the authentication entry's formula to the current root size, whatever entry is on
     * top.
     */
    fun getAuthenticationHeight(): Int {
        return AuthenticationFragment.BackStackEntry.headHeight(
                findViewById<RootFrameLayout>(R.id.root_layout).height,
                findViewById<RootFrameLayout>(R.id.root_layout).systemWindowInsets.top,
                findViewById<RootFrameLayout>(R.id.root_layout).systemWindowInsets.bottom)
    }

    /**
     * The space above the panel is subtracted first. For example, with a root height of 1800, a
     * top inset value of 200 and a system top inset of 80, the entry gets a height of 1600 and a
     * top inset of 0, because max clamps 80 minus 200 to zero.
     */
    private fun getHeadHeightValue(): Int? {
        return backStack.top?.headHeight(this@MainActivity,
                findViewById<RootFrameLayout>(R.id.root_layout).height - getTopInsetValue(),
                max(0, findViewById<RootFrameLayout>(R.id.root_layout).systemWindowInsets.top - getTopInsetValue()),
                findViewById<RootFrameLayout>(R.id.root_layout).systemWindowInsets.bottom)
    }

    /**
     * The side panel already covers part of the left inset, so only the remainder counts. For
     * example, with a root width of 2000, a side panel of 700, a left inset of 100 and a right
     * inset of 40, the entry gets a width of 1300, a start inset of 0 and an end inset of 40 in
     * left-to-right layouts. sideInset is then added to the result.
     */
    private fun getHeadWidthValue(): Int? {
        val top = backStack.top ?: return null
        val sidePanelWidth = getSidePanelWidth()
        val root = findViewById<RootFrameLayout>(R.id.root_layout)
        val left = max(0, root.systemWindowInsets.left - sidePanelWidth)
        val right = root.systemWindowInsets.right
        // Start and end insets swap in right-to-left layouts
        val isRtl = ViewCompat.getLayoutDirection(root) == ViewCompat.LAYOUT_DIRECTION_RTL
        return top.headWidth(this@MainActivity,
                root.width - sidePanelWidth,
                if (isRtl) right else left,
                if (isRtl) left else right) + sideInset
    }

    /**
     * Outside mobile landscape there is no side panel. Otherwise the top entry sizes it from the
     * root width and the horizontal insets, and the width is 0 with an empty stack.
     */
    private fun getSidePanelWidth(): Int {
        return if (resources.isMobileLandscape) {
            backStack.top?.sidePanelWidth(
                    findViewById<RootFrameLayout>(R.id.root_layout).width,
                    findViewById<RootFrameLayout>(R.id.root_layout).systemWindowInsets.left,
                    findViewById<RootFrameLayout>(R.id.root_layout).systemWindowInsets.right) ?: 0
        } else {
            0
        }
    }

    override fun finish() {
        super.finish()
        // Removes the window animation that would otherwise play when the activity finishes.
        overridePendingTransition(0, 0)
    }

    /**
     * Applies the configured locale to the context before the superclass attaches it. On API 17
     * and later a new configuration context is created, while older levels update the given
     * Resources in place. The result is wrapped by ViewPump so that view inflation passes through
     * its interceptors.
     */
    override fun attachBaseContext(newBase: Context) {
        if (!SupercellId.isInitialized) {
            super.attachBaseContext(newBase)
        } else {
            val target = SupercellId.sharedServices.config.locale
            val resources = newBase.resources
            val configuration = Configuration(resources.configuration)
            val wrappedContext = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(target)
                newBase.createConfigurationContext(configuration)
            } else {
                configuration.locale = target
                resources.updateConfiguration(configuration, resources.displayMetrics)
                newBase
            }

            super.attachBaseContext(ViewPumpContextWrapper.wrap(wrappedContext))
        }
    }

    /**
     * Does nothing once the fragment state has been saved. Otherwise any fragment already under
     * the tag is removed in the same transaction as the show, so only one dialog per tag is on
     * screen.
     */
    fun showDialogFragment(dialogFragment: AnimatedDialogFragment, tag: String = "popupDialog") {
        if (supportFragmentManager.isStateSaved) {
            this.javaClass.canonicalName
        } else {
            supportFragmentManager.beginTransaction().apply {
                supportFragmentManager.findFragmentByTag(tag)?.let { remove(it) }
                dialogFragment.show(this, tag)
            }
        }
    }

    fun showErrorDialog(error: Exception, callback: ((AnimatedDialogFragment) -> Unit)? = null) {
        Log.getStackTraceString(error)
        showError(NormalizedError.from(error), callback)
    }

    fun showErrorMessage(error: String, callback: ((AnimatedDialogFragment) -> Unit)? = null) {
        showError(NormalizedError.fromMessage(error), callback)
    }

    /**
     * Error dialogs and message dialogs share the errorDialog tag, so a new one replaces whichever
     * is showing.
     */
    private fun showError(error: NormalizedError, callback: ((AnimatedDialogFragment) -> Unit)?) {
        val errorDialogFragment = ErrorDialogFragment.newInstance(error)
        errorDialogFragment.onDismissCallback = callback
        showDialogFragment(errorDialogFragment, "errorDialog")
    }

    fun showMessageDialog(
            titleKey: String,
            textKey: String,
            buttonKey: String,
            callback: ((AnimatedDialogFragment) -> Unit)? = null
    ) {
        // Built without an error object; the title, text and button keys are passed as arguments
        // instead.
        val dialogFragment = ErrorDialogFragment()
                .withArgument("title", titleKey)
                .withArgument("text", textKey)
                .withArgument("button", buttonKey)
        dialogFragment.onDismissCallback = callback
        showDialogFragment(dialogFragment, "errorDialog")
    }

    /**
     * Adding the same listener twice still leaves a single entry.
     */
    fun addListener(listener: ActivityListener) {
        listeners[listener] = 0
    }

    fun removeListener(listener: ActivityListener) {
        if (listeners.containsKey(listener)) {
            listeners.remove(listener)
        }
    }

    /**
     * Every listener that is still referenced is told about the dialog; listeners that have been
     * collected are no longer in the weak map.
     */
    fun notifyDialogShown(dialog: AnimatedDialogFragment) {
        for ((listener, _) in listeners) {
            listener.onDialogShown(dialog)
        }
    }
}
