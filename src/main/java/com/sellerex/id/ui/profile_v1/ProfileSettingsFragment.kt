/*
 * Builds the account settings tab: contact, version, log-out, info and help entries, plus a
 * marketing subscriptions panel filled from the account settings request. The panel's state is
 * kept in two fields, subscriptions and error. The companion functions let the separate listener
 * and callback classes change that state, and refresh redraws it through updateViews. Toggles are
 * debounced through AsyncDiffer instances, one for the general switch and one per scope id. Their
 * results come back through updateSubscription or resetSubscription, which find rows by the Scope
 * stored in each row's tag.
 */
package com.sellerex.id.ui.profile_v1

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSubscriptions
import com.sellerex.id.ui.BaseTabFragment
import com.sellerex.id.ui.binding.setTextKeyLinkSpanned
import com.sellerex.id.util.AsyncDiffer
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.Checkbox
import com.sellerex.id.view.Switch
import com.sellerex.id.view.ViewAnimator
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class ProfileSettingsFragment : BaseTabFragment() {
    /**
     * Stays null until the fetch succeeds; while non-null it takes priority over error in
     * updateViews.
     */
    private var subscriptions: IdSubscriptions? = null
    /**
     * Holds the normalized failure of the settings fetch; it is shown only while subscriptions is
     * null.
     */
    private var error: NormalizedError? = null
    private val enableDelayer: AsyncDiffer<IdSubscriptions> =
            AsyncDiffer(ProfileResponseHandler(this), ProfileErrorHandler(this))
    /**
     * Filled lazily by setSubscriptionEnabled and never cleared, so each scope id keeps one
     * AsyncDiffer for the fragment's lifetime.
     */
    private val subscriptionDelayers: MutableMap<String, AsyncDiffer<IdSubscriptions.Scope>> = mutableMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The instance and its fields survive activity recreation, so onViewCreated skips
        // refetching once subscriptions has been loaded.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_v1_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.settingsEmailView).text =
                SupercellId.sharedServices.emailOrPhoneNumber()
        requireView().findViewById<TextView>(R.id.versionLabel).text =
                "Version ${SupercellId.getVersionString()}"
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.logoutButton).setOnClickListener(LogoutClickListener(this))
        requireView().findViewById<LinearLayout>(R.id.profileSubscriptionsView).visibility =
                when {
                    // The panel is shown only for an account with a non-blank email whose config
                    // is not a young player, so an account known only by phone number gets GONE.
                    !SupercellId.sharedServices.account?.email.isNullOrBlank() && !SupercellId.sharedServices.config.isYoungPlayer() -> View.VISIBLE
                    else -> View.GONE
                }
        // Opts the animator out of state saving driven by its parent; updateViews always sets its
        // current child explicitly instead.
        requireView().findViewById<ViewAnimator>(R.id.profileSubscriptionsViewAnimator).setSaveFromParentEnabled(false)

        requireView().findViewById<FrameLayout>(R.id.infoButtonSupercellId).setOnClickListener(SupercellIdInfoListener(this))
        requireView().findViewById<FrameLayout>(R.id.infoButtonFaq).setOnClickListener(FaqInfoListener(this))
        requireView().findViewById<FrameLayout>(R.id.infoButtonTutorial).setOnClickListener(TutorialInfoListener(this))

        // Picks the help target: the self-help portal first, then the game help link, otherwise
        // null.
        val action: (() -> Unit)? =
                when {
                    SupercellId.isSelfHelpPortalAvailable() -> SelfHelpAction(this)
                    // The let-and-compare-to-true form makes a null link count as invalid, so
                    // GameHelpAction's non-null assertion is reached only with a link that
                    // UrlValidator accepted.
                    SupercellId.sharedServices.config.gameHelpLink?.let { UrlValidator.isValidUrl(it) } == true -> GameHelpAction(this)
                    else -> null
                }
        // When no action is found, the help entry is hidden instead of being given a click
        // listener.
        action?.let { requireView().findViewById<FrameLayout>(R.id.infoButtonHelp).setOnClickListener(HelpClickListener(it)) }
                ?: HideHelpInfoAction(this).invoke()

        requireView().findViewById<FrameLayout>(R.id.infoButtonTermsOfService).setOnClickListener(TermsOfServiceListener(this))
        requireView().findViewById<FrameLayout>(R.id.infoButtonPrivacyPolicy).setOnClickListener(PrivacyPolicyListener(this))
        // Draws whatever state is already held: retained data, a stored error or the loading view.
        updateViews()

        if (subscriptions == null) {
            // Clears any earlier failure before the new attempt, so only the outcome of this
            // request is stored and drawn.
            error = null
            // SetSubscriptionsAction and SetErrorAction only store the outcome; RefreshAction is
            // what calls updateViews to draw it.
            SupercellId.sharedServices.accountApi
                    .getAccountSettings()
                    .subscribeUiWith(this, SetSubscriptionsAction, SetErrorAction, RefreshAction)
        }
    }

    /**
     * Shows exactly one animator child: the row list when subscriptions exist, otherwise the error
     * text, otherwise the loading container. It does nothing while no view exists.
     */
    private fun updateViews() {
        if (view == null) return

        // The fields are copied into locals so the when branches can smart-cast them to non-null.
        val subscriptions = this.subscriptions
        val error = this.error
        when {
            subscriptions != null -> {
                // The listener is detached while isChecked is set, so the programmatic change is
                // not reported to MarketingSwitchListener as a user toggle.
                requireView().findViewById<Switch>(R.id.generalSubscribeSwitch).setOnCheckedChangeListener(null)
                requireView().findViewById<Switch>(R.id.generalSubscribeSwitch).isChecked = subscriptions.hasEmailMarketingPermission
                requireView().findViewById<Switch>(R.id.generalSubscribeSwitch).setOnCheckedChangeListener(MarketingSwitchListener(this))

                val views = getSubscriptionViews()

                // Reuse existing rows where possible, inflate the missing ones
                subscriptions.marketingScopeConsents.forEachIndexed { index, scope ->
                    val view =
                            if (index <= views.lastIndex)
                                // For example, with 3 existing rows and 5 scopes, indices 0 to 2
                                // reuse rows and indices 3 and 4 inflate new ones; with 5 rows and
                                // 3 scopes, the drop below removes the last 2.
                                views[index]
                            else
                                requireView().findViewById<LinearLayout>(R.id.profileSubscriptionsContainer).let {
                                    // The row is inflated without being attached, so it gets the
                                    // container's layout params and is then added once by addView.
                                    val view = LayoutInflater.from(it.context)
                                            .inflate(R.layout.fragment_profile_v1_list_item_subscription,
                                                    requireView().findViewById(R.id.profileSubscriptionsContainer),
                                                    false)

                                    it.addView(view)

                                    view
                                }

                    view.bindSubscriptionView(scope)

                    // Every row is disabled whenever the general email marketing permission is
                    // off.
                    view.findViewById<TextView>(R.id.titleTextView).isEnabled = subscriptions.hasEmailMarketingPermission
                    view.findViewById<Checkbox>(R.id.consentCheckBox).isEnabled = subscriptions.hasEmailMarketingPermission
                }

                // Remove rows left over from a longer previous list
                views.drop(subscriptions.marketingScopeConsents.size)
                        .forEach {
                            requireView().findViewById<LinearLayout>(R.id.profileSubscriptionsContainer).removeView(it)
                        }

                requireView().findViewById<ViewAnimator>(R.id.profileSubscriptionsViewAnimator).currentView = requireView().findViewById(R.id.profileSubscriptionsContainer)
            }

            error != null -> {
                // The error text is resolved from the NormalizedError's text key, with any links
                // spanned.
                requireView().findViewById<TextView>(R.id.profileSubscriptionsErrorTextView).setTextKeyLinkSpanned(error.textKey)
                requireView().findViewById<ViewAnimator>(R.id.profileSubscriptionsViewAnimator).currentView = requireView().findViewById(R.id.profileSubscriptionsErrorTextView)
            }
            else ->
                requireView().findViewById<ViewAnimator>(R.id.profileSubscriptionsViewAnimator).currentView = requireView().findViewById(R.id.profileSubscriptionsLoadingContainer)
        }
    }

    /**
     * Only children tagged with a Scope count as rows, so other children of the container are
     * never reused or removed. The casts of tag to Scope elsewhere rely on this filter.
     */
    private fun getSubscriptionViews(): List<View> =
                requireView().findViewById<LinearLayout>(R.id.profileSubscriptionsContainer).let {
                    (0 until it.childCount)
                            .map { index -> it.getChildAt(index) }
                            .filter { it.tag != null && it.tag is IdSubscriptions.Scope }
                }

    /**
     * Rebinds a row to a scope by setting its tag, title and checkbox state, and returns the same
     * row.
     */
    private fun View.bindSubscriptionView(scope: IdSubscriptions.Scope): View {
        // The tag lets rows be found by scope id in resetSubscription and updateSubscription.
        tag = scope

        findViewById<TextView>(R.id.titleTextView).let {
            it.text = scope.localizedName
        }

        findViewById<Checkbox>(R.id.consentCheckBox).let {
            // Detaching the listener first keeps the rebinding from firing a consent update; the
            // new listener carries the scope that was just bound.
            it.setOnCheckedChangeListener(null)
            it.isChecked = scope.hasConsent
            it.setOnCheckedChangeListener(MarketingConsentUpdateAction(this@ProfileSettingsFragment, scope))
        }

        return this
    }

    override fun onTabSelected() {
        // Each selection of this tab records a Settings screen view.
        SupercellId.sharedServices.analytics.trackScreen("Settings")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Entry points for the listener and callback classes of this screen
    companion object {
        fun refresh(settings: ProfileSettingsFragment) = settings.updateViews()

        /**
         * Only stores the value; the views change after a later refresh.
         */
        fun setSubscriptions(settings: ProfileSettingsFragment, subscriptions: IdSubscriptions?) {
            settings.subscriptions = subscriptions
        }

        fun setError(settings: ProfileSettingsFragment, error: NormalizedError?) {
            settings.error = error
        }

        /**
         * Gives immediate feedback by enabling or disabling every row, then debounces the actual
         * SetMarketingAcceptedAction request. With no view, neither the rows nor the request are
         * touched.
         */
        fun setSubscriptionsEnabled(settings: ProfileSettingsFragment, enabled: Boolean) {
            if (settings.view == null) return

            settings.getSubscriptionViews()
                    .forEach {
                        it.findViewById<TextView>(R.id.titleTextView).isEnabled = enabled
                        it.findViewById<Checkbox>(R.id.consentCheckBox).isEnabled = enabled
                    }

            settings.enableDelayer.debounce(SUBSCRIPTIONS_ENABLED_DELAY_MILLIS, SetMarketingAcceptedAction(enabled))
        }

        /**
         * Debounces a consent change for one scope. The getOrPut lambda creates the differ and its
         * callbacks only the first time a given subscriptionId is seen.
         */
        fun setSubscriptionEnabled(settings: ProfileSettingsFragment, subscriptionId: String, enabled: Boolean) {
            settings.subscriptionDelayers
                    .getOrPut(subscriptionId, { AsyncDiffer(SubscriptionUpdateCallback(settings, subscriptionId), SubscriptionErrorCallback(settings, subscriptionId)) })
                    .debounce(SUBSCRIPTIONS_ENABLED_DELAY_MILLIS, SetMarketingConsentAction(subscriptionId, enabled))
        }

        /**
         * Used after a failed update: it redraws the scope's row from the stored subscriptions,
         * undoing the user's checkbox change. Stored data is not modified. Nothing happens when
         * the id is absent from the stored list or has no row.
         */
        fun resetSubscription(settings: ProfileSettingsFragment, subscriptionId: String) {
            if (settings.view == null) return

            val subscription = settings.subscriptions?.marketingScopeConsents?.firstOrNull { it.id == subscriptionId }

            if (subscription != null) {
                val view = settings.getSubscriptionViews()
                        .firstOrNull { (it.tag as IdSubscriptions.Scope).id == subscriptionId }

                if (view != null) {
                    with(settings) { view.bindSubscriptionView(subscription) }
                }
            }
        }

        fun updateSubscription(settings: ProfileSettingsFragment, scope: IdSubscriptions.Scope) {
            // Replaces only hasConsent on the stored scope with a matching id and leaves the
            // others unchanged. For example, stored A(true), B(false) and a response of B(true)
            // give A(true), B(true). A null subscriptions stays null.
            settings.subscriptions = settings.subscriptions?.copy(marketingScopeConsents = settings.subscriptions?.marketingScopeConsents
                    ?.map {
                        when {
                            it.id == scope.id -> it.copy(hasConsent = scope.hasConsent)
                            else -> it
                        }
                    } ?: listOf())

            // Stored state is updated even without a view, so the next updateViews shows it; the
            // row itself is rebound with the response scope.
            if (settings.view != null) {
                settings.getSubscriptionViews()
                        .firstOrNull { (it.tag as IdSubscriptions.Scope).id == scope.id }
                        ?.let { with(settings) { it.bindSubscriptionView(scope) } }
            }
        }

        /**
         * Reapplies the stored email marketing permission to the general switch and to every row's
         * enabled state. It does nothing without a view or without loaded subscriptions.
         */
        fun syncSwitchState(settings: ProfileSettingsFragment) {
            if (settings.view == null) return

            val subscriptions = settings.subscriptions ?: return

            settings.requireView().findViewById<Switch>(R.id.generalSubscribeSwitch).let {
                // Detaching the listener keeps the programmatic isChecked change from being
                // reported as a user toggle.
                it.setOnCheckedChangeListener(null)
                it.isChecked = subscriptions.hasEmailMarketingPermission
                it.setOnCheckedChangeListener(ConsentSwitchListener(settings))
            }

            settings.getSubscriptionViews()
                    .forEach {
                        it.findViewById<TextView>(R.id.titleTextView).isEnabled = subscriptions.hasEmailMarketingPermission
                        it.findViewById<Checkbox>(R.id.consentCheckBox).isEnabled = subscriptions.hasEmailMarketingPermission
                    }
        }

        /**
         * Debounce interval in milliseconds, shared by the general switch and every per-scope
         * differ.
         */
        private const val SUBSCRIPTIONS_ENABLED_DELAY_MILLIS : Long = 500
    }
}
