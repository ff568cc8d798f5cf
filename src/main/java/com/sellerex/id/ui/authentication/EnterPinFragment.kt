/*
 * Takes the code sent to the contact held by the parent sign-in flow and passes it to
 * flow.confirm. What follows a correct code is left to confirm, and only failures are handled
 * here. Resend calls flow.sendCode again, and only its errors are reported. Changing the contact
 * drops the pending state and returns to the contact page.
 */
package com.sellerex.id.ui.authentication

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.ui.FocusClearingFragment
import com.sellerex.id.ui.binding.setTextKeyWithCallback
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.util.CountryCodes
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.PinEntryView

/**
 * The second page of a sign-in flow: the code that was sent. A wrong code shows the server's error
 * and the page stays, emptied for another try.
 */
internal class EnterPinFragment : FocusClearingFragment() {
    private val flow: SignInFlowFragment
        get() = parentFragment as SignInFlowFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_enter_pin, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.pinHeading).setTextKeyWithCallback("enter_pin_heading")
        // The email is shown when there is one, otherwise the formatted phone number. With
        // neither, the text is empty.
        view.findViewById<TextView>(R.id.pinContact).text = flow.email ?: flow.phone?.let { CountryCodes.format(it) }
        view.findViewById<PinEntryView>(R.id.pinEntry).onPinEntered = { pin -> submit(pin) }
        view.findViewById<TextView>(R.id.resendButton).apply {
            setTextKeyWithCallback("resend_pin_btn")
            setOnClickListener {
                // The success handler is null, so a successful resend changes nothing on screen.
                flow.sendCode().subscribeUiWith(this@EnterPinFragment, null, { page, error -> page.mainActivity()?.showErrorDialog(error) })
            }
        }
        view.findViewById<TextView>(R.id.changeContactButton).apply {
            setTextKeyWithCallback("change_contact_btn")
            setOnClickListener {
                // The pending state is cleared first, so a later restorePending does not report
                // the code as already sent and reopen this page.
                flow.clearPending()
                flow.showContactPage()
            }
        }
    }

    private fun submit(pin: String) {
        setProgress(true)
        // There is no success handler. Only a failure resets the page here.
        flow.confirm(pin).subscribeUiWith(this, null, { page, error ->
            page.setProgress(false)
            // The entry is cleared after progress is turned off, so it is empty and enabled again
            // for the next try.
            page.view?.findViewById<PinEntryView>(R.id.pinEntry)?.clear()
            page.mainActivity()?.showErrorDialog(error)
        })
    }

    private fun setProgress(inProgress: Boolean) {
        view?.findViewById<View>(R.id.progressBar)?.visibility = if (inProgress) View.VISIBLE else View.GONE
        view?.findViewById<View>(R.id.pinEntry)?.isEnabled = !inProgress
    }
}
