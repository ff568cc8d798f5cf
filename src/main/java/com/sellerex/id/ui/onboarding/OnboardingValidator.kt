package com.sellerex.id.ui.onboarding

internal object OnboardingValidator {
    /**
     * A profile has finished onboarding once it has both a name and an avatar.
     */
    fun isComplete(name: String?, avatarImage: String?): Boolean = !name.isNullOrEmpty() && !avatarImage.isNullOrEmpty()
}
