/*
 * Supplies the login steps of the sign-in flow: restore a pending login, send a code to the email
 * or phone, confirm the PIN, and clear the pending state. After a code is sent, the details are
 * stored in SupercellId.pendingLogin so a later restorePending can resume. Confirming validates
 * the code, logs in with the same PIN, and hands the token to SignIn.complete.
 */
package com.sellerex.id.ui.login

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.IdLoginDetails
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.authentication.AuthenticationEntry
import com.sellerex.id.ui.authentication.SignIn
import com.sellerex.id.ui.authentication.SignInFlowFragment
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.util.then
import com.sellerex.id.util.thenAsync
import kotlinx.coroutines.Deferred

/**
 * Logging in with an existing ID. The login is pending from the sent code on (SupercellId.pendingLogin,
 * which the entry's details were taken from), so the flow resumes at the code.
 */
internal open class LoginFlowFragment : SignInFlowFragment() {
    override val optionKey: String? = "remember_me"
    override val headingKey: String = "log_in_heading"

    /**
     * Returns true only when pending details exist and record that a request was sent; without
     * details the email and phone are cleared and option keeps its current value.
     */
    override fun restorePending(): Boolean {
        val details = SupercellId.pendingLogin
        email = details?.email
        phone = details?.phone
        option = details?.remember ?: option
        return details?.loginRequestSent == true
    }

    override fun sendCode(): Deferred<*> {
        // Fields are copied to locals before the async call, so edits made while it runs do not
        // change what is stored.
        val email = email
        val phone = phone
        val remember = option
        return SupercellId.sharedServices.accountApi.sendLoginCode(email, phone).then {
            // A login with no email is stored as a phone login, and a null phone becomes an empty
            // string.
            SupercellId.pendingLogin = if (email != null) IdLoginDetails.newPendingLoginWithEmail(email, remember) else IdLoginDetails.newPendingLoginWithPhone(phone.orEmpty(), remember)
        }
    }

    override fun confirm(pin: String): Deferred<Unit> {
        val email = email
        val phone = phone
        val remember = option
        // Taken before the async chain starts, so completion uses the activity seen at confirm
        // time.
        val mainActivity = mainActivity()
        val api = SupercellId.sharedServices.accountApi
        // Each step starts only after the one before succeeds, and validation.isBound from the
        // first call is passed on to SignIn.complete.
        return api.validateLoginCode(email, phone, pin).thenAsync { validation ->
            api.login(email, phone, pin).thenAsync { token -> SignIn.complete(mainActivity, token, validation.isBound, email, phone, remember) }
        }
    }

    override fun clearPending() {
        SupercellId.pendingLogin = null
    }

    data class BackStackEntry(val details: IdLoginDetails?, override val animated: Boolean) : AuthenticationEntry() {
        /**
         * Reads the details first and then the animated byte (non-zero is true), the same order
         * writeToParcel writes them.
         */
        private constructor(parcel: Parcel) : this(parcel.readParcelable<IdLoginDetails>(IdLoginDetails::class.java.classLoader), parcel.readByte() != 0.toByte())

        override fun bodyFragmentClass(): Class<out BaseFragment> = LoginFlowFragment::class.java

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(details, flags)
            dest.writeByte((if (animated) 1 else 0).toByte())
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry(source)
                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }
}
