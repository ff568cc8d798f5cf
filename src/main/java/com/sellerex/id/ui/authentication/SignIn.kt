package com.sellerex.id.ui.authentication

import com.sellerex.id.IdAccount
import com.sellerex.id.SupercellId
import com.sellerex.id.model.ScidToken
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.profile_v1.ProfileV1Fragment
import com.sellerex.id.util.JwtDecoder
import com.sellerex.id.util.thenUi
import kotlinx.coroutines.Deferred
import org.json.JSONObject

/**
 * The end of every sign-in: the account becomes the session's, is stored with the others, the game
 * is told (loadAccount, or bindAccount when its game account is not bound to the ID yet), and the
 * window shows the profile and loads it.
 */
internal object SignIn {
    /** The ID of a scid token is its "scid" claim. */
    fun supercellIdOf(scidToken: String): String = JwtDecoder.decodeJwtPayload(scidToken)?.optString("scid").orEmpty()

    fun complete(mainActivity: MainActivity?, token: ScidToken, isBound: Boolean, email: String?, phone: String?, remember: Boolean): Deferred<Unit> {
        val bindToken = (token as? ScidToken.BoundScidToken)?.bindToken
        return SupercellId.sharedServices.accountApi.getGameAccount(token.scid, bindToken).thenUi { data ->
            val account = IdAccount(supercellIdOf(token.scid), token.scid, email, phone, data.optString("playerId").takeIf { it.isNotEmpty() }, remember)
            finish(mainActivity, account, data, isBound && bindToken == null)
        }
    }

    /** Signs in with an account that already holds its scid token, such as a shared one. */
    fun complete(mainActivity: MainActivity?, account: IdAccount): Deferred<Unit> =
        SupercellId.sharedServices.accountApi.getGameAccount(account.scidToken.orEmpty(), null).thenUi { data ->
            finish(mainActivity, account, data, true)
        }

    private fun finish(mainActivity: MainActivity?, account: IdAccount, data: JSONObject, isBound: Boolean) {
        SupercellId.pendingLogin = null
        SupercellId.pendingRegistration = null
        SupercellId.switchAccount(account)
        val accountData = data.optString("accountData")
        val signature = data.optString("signature")
        val message = data.optString("message")
        val isAdult = data.optBoolean("isAdult")
        if (isBound) {
            SupercellId.delegate?.loadAccount(accountData, signature, message, isAdult)
        } else {
            SupercellId.delegate?.bindAccount(accountData, signature, message, data.optString("nickname"), isAdult)
        }
        mainActivity?.pushEntries(
            if (SupercellId.sharedServices.config.getSocialFeatureEnabled()) ProfileFragment.BackStackEntry() else ProfileV1Fragment.BackStackEntry())
        // The new account's profile is loaded as on opening the window (onboarding it if needed),
        // whatever page the window was opened for.
        mainActivity?.checkAndShowNotice(false, isSignedIn = true)
    }
}
