package com.sellerex.id.ui.authentication

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FocusClearingFragment
import kotlinx.coroutines.Deferred

/**
 * A sign-in flow in two pages: the email or phone number, to which the server sends a code, then
 * the code. The flows for logging in and registering say what the server is asked and what is kept
 * to resume from.
 */
internal abstract class SignInFlowFragment : BaseFragment() {
    var email: String? = null
    var phone: String? = null
    /** Remember me when logging in, accept marketing when registering. */
    var option: Boolean = false

    /** The text key of the option's checkbox; null hides it. */
    abstract val optionKey: String?
    abstract val headingKey: String

    /** Takes email, phone and option from what is pending; true when the code was already sent. */
    abstract fun restorePending(): Boolean
    /** Asks the server to send a code, and keeps the flow pending. */
    abstract fun sendCode(): Deferred<*>
    /** Checks the code with the server and signs in. */
    abstract fun confirm(pin: String): Deferred<Unit>
    abstract fun clearPending()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_sign_in_flow, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val codeSent = restorePending()
        if (savedInstanceState == null) {
            if (codeSent) showCodePage() else showContactPage()
        }
    }

    fun showContactPage() = showPage(EnterContactFragment())

    fun showCodePage() = showPage(EnterPinFragment())

    private fun showPage(page: FocusClearingFragment) {
        childFragmentManager.beginTransaction().replace(R.id.flowPageContainer, page).commitAllowingStateLoss()
    }
}
