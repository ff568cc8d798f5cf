/*
 * Collects an email or a phone number and shares it with the parent sign-in flow through that
 * flow's properties. It reads them to prefill, writes them on submit, then calls the flow's
 * sendCode and switches the flow to the code page on success. The region comes from a picker
 * dialog shown as a child of this page, which implements the picker's listener and redraws on
 * selection. Whether the phone mode is on and the chosen region are kept in the saved instance
 * state, so both survive recreation.
 */
package com.sellerex.id.ui.authentication

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.ui.FocusClearingFragment
import com.sellerex.id.ui.RegionSelectionFragment
import com.sellerex.id.ui.binding.setHintKey
import com.sellerex.id.ui.binding.setTextKeyWithCallback
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.util.CountryCodes
import com.sellerex.id.util.subscribeUiWith

/** The first page of a sign-in flow: the email, or the phone number with its region. */
internal class EnterContactFragment : FocusClearingFragment(), RegionSelectionFragment.Listener {
    /**
     * The cast throws if this page is not hosted inside a SignInFlowFragment. It is re-evaluated
     * on each access, so it always follows the current parent.
     */
    private val flow: SignInFlowFragment
        get() = parentFragment as SignInFlowFragment

    private var usePhone = false
    /**
     * Starts at the default region until saved state or the picker replaces it.
     */
    private var regionCode = CountryCodes.defaultRegion()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_enter_contact, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Saved state wins. On a first creation, phone mode is chosen only when the flow already
        // holds a phone number, such as one restored from a pending flow.
        usePhone = savedInstanceState?.getBoolean("usePhone") ?: (flow.phone != null)
        regionCode = savedInstanceState?.getString("regionCode") ?: regionCode

        view.findViewById<TextView>(R.id.contactHeading).setTextKeyWithCallback(flow.headingKey)
        view.findViewById<EditText>(R.id.emailField).apply {
            setHintKey("email_hint")
            if (flow.email != null) setText(flow.email)
        }
        view.findViewById<EditText>(R.id.phoneField).setHintKey("phone_hint")
        view.findViewById<TextView>(R.id.regionButton).setOnClickListener {
            RegionSelectionFragment.newInstance(regionCode).show(childFragmentManager, "regionSelection")
        }
        view.findViewById<TextView>(R.id.switchContactButton).setOnClickListener {
            usePhone = !usePhone
            updateContactViews()
        }
        view.findViewById<CheckBox>(R.id.optionCheckbox).apply {
            val key = flow.optionKey
            // A flow with a null optionKey hides the checkbox. Its checked value is still copied
            // back into flow.option on submit.
            visibility = if (key == null) View.GONE else View.VISIBLE
            key?.let { setTextKeyWithCallback(it) }
            isChecked = flow.option
        }
        view.findViewById<TextView>(R.id.continueButton).apply {
            setTextKeyWithCallback("continue_btn")
            setOnClickListener { submit() }
        }
        // Brings the field visibility and the region label in line with the values restored above.
        updateContactViews()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("usePhone", usePhone)
        outState.putString("regionCode", regionCode)
    }

    override fun onRegionSelected(code: String) {
        regionCode = code
        updateContactViews()
    }

    private fun updateContactViews() {
        // Returns without doing anything when the view is gone, for example if a region callback
        // arrives after the view was destroyed.
        val view = view ?: return
        view.findViewById<View>(R.id.emailField).visibility = if (usePhone) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.phoneLayout).visibility = if (usePhone) View.VISIBLE else View.GONE
        // The label is the region code, then a "+" and that region's calling code.
        view.findViewById<TextView>(R.id.regionButton).text = "$regionCode +${CountryCodes.callingCode(regionCode)}"
        view.findViewById<TextView>(R.id.switchContactButton).setTextKeyWithCallback(if (usePhone) "use_email_btn" else "use_phone_btn")
    }

    private fun submit() {
        val view = view ?: return
        val email: String?
        val phone: String?
        if (usePhone) {
            email = null
            // toE164 gives null for a number it cannot convert. The error is shown and nothing is
            // sent.
            phone = CountryCodes.toE164(view.findViewById<EditText>(R.id.phoneField).text.toString(), regionCode)
            if (phone == null) {
                mainActivity()?.showErrorMessage("invalid_phone_number")
                return
            }
        } else {
            // An empty or blank email returns without any message and without a request.
            email = view.findViewById<EditText>(R.id.emailField).text.toString().trim().takeIf { it.isNotEmpty() } ?: return
            phone = null
        }
        // The flow's fields are set before sendCode is called. The unused contact is set to null,
        // so only one of email and phone is set.
        flow.email = email
        flow.phone = phone
        flow.option = view.findViewById<CheckBox>(R.id.optionCheckbox).isChecked
        setProgress(true)
        // On success the flow moves to the code page. On failure the button is enabled again and
        // the server error is shown in a dialog.
        flow.sendCode().subscribeUiWith(this, { page, _ ->
            page.flow.showCodePage()
        }, { page, error ->
            page.setProgress(false)
            page.mainActivity()?.showErrorDialog(error)
        })
    }

    private fun setProgress(inProgress: Boolean) {
        // Both lookups use safe calls because this can run after the view is destroyed.
        view?.findViewById<View>(R.id.progressBar)?.visibility = if (inProgress) View.VISIBLE else View.GONE
        view?.findViewById<View>(R.id.continueButton)?.isEnabled = !inProgress
    }
}
