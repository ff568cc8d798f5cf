/*
 * Loads the shared-account profiles and turns each profile's accounts into rows that carry the
 * profile's name. If that load fails, it falls back to accountsToImport, without names. The rows
 * live in the fragment's rows field, which AccountAdapter reads directly, so showRows must replace
 * the list before it notifies the adapter. Tapping a row starts signIn, which shows the progress
 * bar until SignIn.complete fails. The other-account button opens the screen for choosing a
 * sign-in method.
 */
package com.sellerex.id.ui.sharedaccountselector

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.IdAccount
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.authentication.AuthenticationEntry
import com.sellerex.id.ui.authentication.AuthenticationMethodFragment
import com.sellerex.id.ui.authentication.SignIn
import com.sellerex.id.ui.binding.setTextKeyWithCallback
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.util.CountryCodes
import com.sellerex.id.util.subscribeUiWith

/**
 * The IDs signed in on other games of this device (accountsToImport), with their profiles: the one
 * picked signs in here. Another ID can be used instead.
 */
internal class SharedAccountSelectorFragment : BaseFragment() {
    /**
     * name is null when the profiles could not be loaded, and the adapter then shows the contact
     * in its place.
     */
    private data class AccountRow(val account: IdAccount, val name: String?)

    /**
     * Empty until the profile request answers, so the list shows no rows until then.
     */
    private var rows: List<AccountRow> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_shared_account_selector, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.sharedAccountsHeading).setTextKeyWithCallback("shared_accounts_heading")
        view.findViewById<TextView>(R.id.otherAccountButton).apply {
            setTextKeyWithCallback("switch_another_account_btn")
            setOnClickListener { mainActivity()?.pushEntry(AuthenticationMethodFragment.BackStackEntry()) }
        }
        val list = view.findViewById<RecyclerView>(R.id.sharedAccountList)
        list.layoutManager = LinearLayoutManager(context)
        /**
         * The adapter keeps the fragment in order to read rows and call signIn.
         */
        list.adapter = AccountAdapter(this)

        // Without profiles the accounts are listed by their email or phone number.
        SupercellId.sharedServices.socialApi.getSharedAccountProfiles().subscribeUiWith(this, { fragment, profiles ->
            fragment.showRows(profiles.flatMap { profile -> profile.accounts.map { AccountRow(it, profile.name) } })
        }, { fragment, _ ->
            fragment.showRows(SupercellId.sharedServices.accountsToImport.map { AccountRow(it, null) })
        })
    }

    /**
     * The whole list is swapped and every row is rebound, since no diff is computed. The view may
     * already be gone, which is why each lookup is null-safe.
     */
    private fun showRows(newRows: List<AccountRow>) {
        rows = newRows
        view?.findViewById<View>(R.id.progressBar)?.visibility = View.GONE
        view?.findViewById<RecyclerView>(R.id.sharedAccountList)?.adapter?.notifyDataSetChanged()
    }

    private fun signIn(account: IdAccount) {
        // On success the progress bar is left showing, because only the error callback hides it.
        view?.findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
        SignIn.complete(mainActivity(), account).subscribeUiWith(this, null, { fragment, error ->
            fragment.view?.findViewById<View>(R.id.progressBar)?.visibility = View.GONE
            fragment.mainActivity()?.showErrorDialog(error)
        })
    }

    private class AccountAdapter(private val fragment: SharedAccountSelectorFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = fragment.rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.shared_account_row, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = fragment.rows[position]
            // The email is preferred, and the phone is formatted only when there is no email. This
            // is null when the account has neither.
            val contact = row.account.email ?: row.account.phone?.let { CountryCodes.format(it) }
            holder.itemView.findViewById<TextView>(R.id.sharedAccountName).text = row.name ?: contact
            holder.itemView.findViewById<TextView>(R.id.sharedAccountContact).text = contact
            // Each bind sets a new listener for the row at this position, so a recycled view signs
            // in the account it now shows.
            holder.itemView.setOnClickListener { fragment.signIn(row.account) }
        }
    }

    /**
     * The entry holds no state: createFromParcel ignores the parcel and builds a fresh entry.
     */
    class BackStackEntry : AuthenticationEntry() {
        override fun bodyFragmentClass(): Class<out BaseFragment> = SharedAccountSelectorFragment::class.java

        /**
         * No back action is offered here.
         */
        override fun hasBackAction(): Boolean = false

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry()
                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }
}
