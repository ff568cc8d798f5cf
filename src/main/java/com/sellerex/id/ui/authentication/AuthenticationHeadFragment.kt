/*
 * Fills the head of the sign-in screens: it inflates the head layout and sets the heading's
 * localized text key once the view exists.
 */
package com.sellerex.id.ui.authentication

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.binding.setTextKeyWithCallback

/** The head of the sign-in screens: the ID's heading. */
internal class AuthenticationHeadFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_authentication_head, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The key is resolved through the binding helper, which sets the localized text on the
        // view.
        view.findViewById<TextView>(R.id.authenticationHeading).setTextKeyWithCallback("authentication_heading")
    }
}
