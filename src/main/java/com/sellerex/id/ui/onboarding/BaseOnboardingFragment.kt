package com.sellerex.id.ui.onboarding

import androidx.fragment.app.Fragment

/**
 * A page of OnboardingFlowFragment. The page tracks its screen each time it is shown and moves the
 * flow on through onboardingFlowFragment()?.next().
 */
internal abstract class BaseOnboardingFragment : Fragment() {
    abstract fun trackScreen()

    override fun onResume() {
        super.onResume()
        trackScreen()
    }

    /**
     * The flow that hosts this page, or null when the page is not attached to one.
     */
    fun onboardingFlowFragment(): OnboardingFlowFragment? = parentFragment as? OnboardingFlowFragment
}
