/*
 * Registration on top of the sign-in flow: sendCode asks the account API for a register code and,
 * once it is sent, stores a pending registration, and confirm registers with the pin and then
 * completes the sign-in with the returned token. restorePending copies that stored registration
 * back into the flow's fields, and clearPending drops it. BackStackEntry parcels the pending
 * registration so this screen can be rebuilt.
 */
package com.sellerex.id.ui.register

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.IdPendingRegistration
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
 * Registering a new ID, with the marketing choice. The registration is pending from the sent code
 * on (SupercellId.pendingRegistration), so the flow resumes at the code. A new ID holds no game
 * account yet, so the game is asked to bind one.
 */
internal open class RegisterFlowFragment : SignInFlowFragment() {
    /**
     * The option this key labels is passed as the marketing choice to both sendRegisterCode and
     * register.
     */
    override val optionKey: String? = "accept_marketing"
    override val headingKey: String = "register_heading"

    /**
     * The option keeps its current value when nothing is stored. Returns true only when a
     * registration is stored.
     */
    override fun restorePending(): Boolean {
        val registration = SupercellId.pendingRegistration
        email = registration?.email
        phone = registration?.phone
        option = registration?.acceptMarketing ?: option
        return registration != null
    }

    override fun sendCode(): Deferred<*> {
        // The callback uses these copies, so the stored registration matches what was sent even if
        // the fields change before the reply.
        val email = email
        val phone = phone
        val acceptMarketing = option
        return SupercellId.sharedServices.accountApi.sendRegisterCode(email, phone, acceptMarketing).then {
            // Email takes precedence. Without one, the phone is stored, and a null phone becomes
            // an empty string.
            SupercellId.pendingRegistration = if (email != null) IdPendingRegistration.initWithEmail(email, acceptMarketing) else IdPendingRegistration.initWithPhone(phone.orEmpty())
        }
    }

    override fun confirm(pin: String): Deferred<Unit> {
        val email = email
        val phone = phone
        // The activity is taken before the request so that the completion step gets it once the
        // token arrives.
        val mainActivity = mainActivity()
        return SupercellId.sharedServices.accountApi.register(email, phone, pin, option).thenAsync { token ->
            SignIn.complete(mainActivity, token, false, email, phone, true)
        }
    }

    override fun clearPending() {
        // After this, restorePending returns false, so the flow no longer resumes at the code.
        SupercellId.pendingRegistration = null
    }

    data class BackStackEntry(val registration: IdPendingRegistration?) : AuthenticationEntry() {
        /**
         * Reads the one parcelable that writeToParcel writes, using IdPendingRegistration's class
         * loader.
         */
        private constructor(parcel: Parcel) : this(parcel.readParcelable<IdPendingRegistration>(IdPendingRegistration::class.java.classLoader))

        override fun bodyFragmentClass(): Class<out BaseFragment> = RegisterFlowFragment::class.java

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(registration, flags)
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
