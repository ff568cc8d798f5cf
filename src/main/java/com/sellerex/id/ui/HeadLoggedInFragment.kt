/*
 * Shows the logged-in header and keeps its nickname in step with the shared profile. A
 * NicknameUpdater listens on the profile from attach to detach. onViewCreated also calls it once
 * with the current value, because a change delivered before the view exists finds no nickname
 * view.
 */
package com.sellerex.id.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R
import com.sellerex.id.SupercellId

open class HeadLoggedInFragment : BaseFragment() {

    /**
     * One instance is kept so removeListener receives the same object addListener registered.
     */
    private val profileListener = NicknameUpdater(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_head_logged_in, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        profileListener(SupercellId.sharedServices.profile.value)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        SupercellId.sharedServices.profile.addListener(profileListener)
    }

    override fun onDetach() {
        SupercellId.sharedServices.profile.removeListener(profileListener)
        super.onDetach()
    }
}
