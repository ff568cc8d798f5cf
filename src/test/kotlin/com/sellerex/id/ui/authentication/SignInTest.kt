/*
 * Walks the ID window through sign-in and registration while no account is stored, against the
 * stub server. openWindow clears accounts, pending login and registration, shared accounts and the
 * stub's contacts and sent codes, and maps Alice's scid to one email. It then runs an optional
 * setup step before presenting, and that step decides which screen the window opens on. The flows
 * click the shown buttons, type the email, and enter the code that the stub recorded in sentCodes.
 * They then check the back stack, the stored account and the game's loadAccount or bindAccount
 * callback. The built window's controller is kept so that @After can destroy it.
 */
package com.sellerex.id.ui.authentication

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.IdAccount
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.StubGame
import com.sellerex.id.StubGame.awaitCallback
import com.sellerex.id.StubGame.awaitUntil
import com.sellerex.id.StubGame.settle
import com.sellerex.id.StubGame.stub
import com.sellerex.id.SupercellId
import com.sellerex.id.example.ExampleGame
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.onboarding.OnboardingInviteFriendsFragment
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.register.RegisterFlowFragment
import com.sellerex.id.ui.settings.AccountWindow
import com.sellerex.id.ui.settings.AccountWindow.find
import com.sellerex.id.ui.sharedaccountselector.SharedAccountSelectorFragment
import com.sellerex.id.ui.tutorial.TutorialFragment
import com.sellerex.id.util.PreferenceStore
import com.sellerex.id.view.PinEntryView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/** Signing in from the window without an account, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val email = "alice@example.com"
    private var window: ActivityController<MainActivity>? = null

    /** The window goes before a later test's looper lays out the profile it may show. */
    @After
    fun closeWindow() {
        // Stays null for tests that open their window through AccountWindow rather than
        // openWindow, and then nothing is destroyed here.
        window?.pause()?.stop()?.destroy()
    }

    /** The game set up with no account, nothing pending and, unless asked, the tutorial done. */
    private fun openWindow(tutorialDone: Boolean = true, before: () -> Unit = {}): MainActivity {
        val game = StubGame.start(null)
        // StubGame.start(null) signs nobody in, but accounts from earlier tests may still be
        // stored.
        SupercellId.accounts.forEach(SupercellId::forgetAccount)
        SupercellId.pendingLogin = null
        SupercellId.pendingRegistration = null
        // The tutorial test passes false so the window opens on TutorialFragment instead of
        // authentication.
        PreferenceStore.getInstance(game, "SupercellId")["tutorialComplete"] = if (tutorialDone) "true" else null
        SupercellId.sharedServices.sharedAccountStorage.saveAccounts(emptyList())
        SupercellId.sharedServices.updateConfiguration(SupercellId.sharedServices.config, null)
        stub.contacts.clear()
        stub.sentCodes.clear()
        // The stub resolves this email to scid "a", so logging in with it signs in as Alice.
        stub.contacts["a"] = email
        // Runs after the state is cleared and before present, so anything it saves shapes the
        // first screen.
        before()
        SupercellId.present(game, PresentationInfo.Default(null, null))
        // also keeps the controller in the field so closeWindow can tear it down.
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(game).nextStartedActivity).also { window = it }.setup().get()
    }

    /**
     * Waits for the game's callback one main-looper task at a time, so the profile that the same
     * task opens is not laid out (its own screens are not under test here).
     */
    private fun stepUntilCallback(prefix: String): String {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 20_000
        while (ExampleGame.callbacks.none { it.startsWith(prefix) }) {
            check(System.currentTimeMillis() < end) { "timed out; callbacks: ${ExampleGame.callbacks}" }
            // Runs one posted task at a time and sleeps only when the looper is empty, so it stops
            // as soon as the callback lands.
            if (looper.isIdle) Thread.sleep(10) else looper.runOneTask()
        }
        return ExampleGame.callbacks.last { it.startsWith(prefix) }
    }

    private fun MainActivity.click(id: Int) {
        // Screens appear after transitions, so the view may be missing or hidden for a while.
        awaitUntil { findViewById<TextView>(id)?.isShown == true }
        findViewById<TextView>(id).performClick()
    }

    /** Enters the email on the first page of the open flow and waits for the code page. */
    private fun MainActivity.sendCode(contact: String, option: Boolean = false) {
        awaitUntil { findViewById<EditText>(R.id.emailField)?.isShown == true }
        findViewById<EditText>(R.id.emailField).setText(contact)
        // The option checkbox carries the marketing choice, which ends up in
        // pendingRegistration.acceptMarketing.
        findViewById<CheckBox>(R.id.optionCheckbox).isChecked = option
        click(R.id.continueButton)
        // The PIN field appearing marks that the code page is showing.
        awaitUntil { findViewById<PinEntryView>(R.id.pinEntry) != null }
    }

    /**
     * The code is submitted from the text alone; no test taps a submit button after it.
     */
    private fun MainActivity.enterPin(pin: String) = findViewById<PinEntryView>(R.id.pinEntry).editor.setText(pin)

    @Test
    fun logInWithEmailAndSentCodeLandsOnProfileAndGameLoadsAccount() {
        val window = openWindow()
        assertTrue(window.backStack.top is AuthenticationFragment.BackStackEntry)
        window.click(R.id.loginButton)
        window.sendCode(email)
        // sentCodes holds the last code the stub issued for each email.
        window.enterPin(stub.sentCodes.getValue(email))
        assertTrue(stepUntilCallback("loadAccount(").contains("\"scid\":\"a\""))
        assertTrue(window.backStack.top is ProfileFragment.BackStackEntry)
        assertEquals("a", SupercellId.accounts.single().supercellId)
        assertEquals("a", SupercellId.sharedServices.account?.supercellId)
        assertEquals(null, SupercellId.pendingLogin)
        // The signed-in player's profile is loaded for the screen.
        val end = System.currentTimeMillis() + 20_000
        // Polls without pumping the looper, so the profile screen is still not laid out while the
        // profile loads.
        while (SupercellId.sharedServices.profile.value?.resolvedProfile?.name != "Alice") { check(System.currentTimeMillis() < end); Thread.sleep(10) }
    }

    @Test
    fun wrongCodeShowsServerErrorAndStaysOnCodePage() {
        val window = openWindow()
        window.click(R.id.loginButton)
        window.sendCode(email)
        val code = stub.sentCodes.getValue(email)
        // Picks a code that is sure to differ from the sent one: 222222 if the sent code is
        // 111111, otherwise 111111.
        window.enterPin(if (code == "111111") "222222" else "111111")
        awaitUntil { window.supportFragmentManager.findFragmentByTag("errorDialog") != null }
        // The dialog's "text" argument holds the localization key of the server's error.
        assertEquals("api_error_invalid_pin", window.supportFragmentManager.findFragmentByTag("errorDialog")!!.requireArguments().getString("text"))
        // The dialog shows the error's title and button as the localization asset words them.
        val dialog = window.supportFragmentManager.findFragmentByTag("errorDialog")!!
        awaitUntil { dialog.view?.findViewById<TextView>(R.id.errorTitleTextView)?.text?.toString() == stub.texts["api_error_invalid_pin_title"] &&
            dialog.view?.findViewById<TextView>(R.id.errorOkButton)?.text?.toString() == stub.texts["api_error_invalid_pin_btn"] }
        // A wrong code clears the PIN field, signs nobody in, issues no new code and keeps the
        // pending login marked as sent.
        assertEquals("", window.findViewById<PinEntryView>(R.id.pinEntry).text)
        assertTrue(SupercellId.accounts.isEmpty())
        assertEquals(code, stub.sentCodes[email])
        assertTrue(SupercellId.pendingLogin!!.loginRequestSent)
    }

    @Test
    fun registerWithMarketingAcceptedMakesAnAccountAndBindsIt() {
        val window = openWindow()
        window.click(R.id.registerButton)
        // option = true ticks the marketing checkbox.
        window.sendCode("new@example.com", option = true)
        assertTrue(SupercellId.pendingRegistration!!.acceptMarketing)
        window.enterPin(stub.sentCodes.getValue("new@example.com"))
        stepUntilCallback("bindAccount(")
        assertTrue(window.backStack.top is ProfileFragment.BackStackEntry)
        // The new player's scid is found through the contact the stub stored for the registered
        // email.
        val scid = stub.contacts.entries.single { it.value == "new@example.com" }.key
        assertTrue(stub.players.getValue(scid).marketing)
        assertEquals(scid, SupercellId.sharedServices.account?.supercellId)
        assertEquals(null, SupercellId.pendingRegistration)
    }

    @Test
    fun skippingTheOnboardingAfterRegisterShowsTheProfileWithItsNameAndThrowsNothing() {
        val uncaught = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Only the SDK's own: the platform's connection pool may fail closing an idle TLS socket on its own thread.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> if (e.stackTrace.any { it.className.startsWith("com.sellerex") }) uncaught.add(e) }
        try {
            val window = openWindow()
            window.click(R.id.registerButton)
            window.sendCode("new@example.com")
            window.enterPin(stub.sentCodes.getValue("new@example.com"))
            // Skip while the onboarding's transition still runs (the clock stands still).
            awaitUntil { window.find<OnboardingInviteFriendsFragment>()?.view != null }
            // Taps continue on the first onboarding page while its transition is still running.
            window.find<OnboardingInviteFriendsFragment>()!!.requireView().findViewById<View>(R.id.profile_continue_button).performClick()
            // "Player" is the name the stub gives a freshly registered account.
            settle { window.findViewById<TextView>(R.id.profile_name)?.takeIf { it.isShown }?.text?.toString() == "Player" }
            assertEquals(emptyList<Throwable>(), uncaught)
        } finally {
            // Restores the earlier handler even when an assert fails, so later tests keep the
            // default handling.
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    @Test
    fun logInWithAnotherIdFromTheProfileSelectorShowsItsProfile() {
        // AccountWindow.open leaves Alice signed in; the window field stays null in this test.
        val window = AccountWindow.open()
        // Gives Bob an email so the stub can send him a code.
        stub.contacts["b"] = "bob@example.com"
        window.click(R.id.loginWithAnotherIdButton)
        window.click(R.id.loginButton)
        window.sendCode("bob@example.com")
        window.enterPin(stub.sentCodes.getValue("bob@example.com"))
        assertTrue(awaitCallback("loadAccount(").contains("\"scid\":\"b\""))
        // The profile must switch to Bob's name once his account is loaded.
        settle { window.findViewById<TextView>(R.id.profile_name)?.text?.toString() == "Bob" }
    }

    @Test
    fun tutorialShowsOnceThenAuthentication() {
        val window = openWindow(tutorialDone = false)
        // With tutorialComplete left unset, the window opens on the tutorial.
        assertTrue(window.backStack.top is TutorialFragment.BackStackEntry)
        window.click(R.id.tutorialContinueButton)
        awaitUntil { window.backStack.top is AuthenticationFragment.BackStackEntry }
        assertTrue(SupercellId.isTutorialComplete())
        // After the tutorial, authentication replaces it as the only entry rather than being
        // pushed on top.
        assertEquals(1, window.backStack.entries.size)
        assertTrue(window.entries.single() is AuthenticationFragment.BackStackEntry)
    }

    @Test
    fun pendingRegistrationResumesAtTheCode() {
        val window = openWindow {
            // The code is sent through the account API before the window opens, and the pending
            // registration is stored.
            SupercellId.sharedServices.accountApi.sendRegisterCode("new@example.com", null, false)
            awaitUntil { stub.sentCodes.containsKey("new@example.com") }
            SupercellId.pendingRegistration = com.sellerex.id.IdPendingRegistration.initWithEmail("new@example.com", false)
        }
        // A stored pending registration makes the window open inside the register flow.
        assertTrue(window.backStack.top is RegisterFlowFragment.BackStackEntry)
        // With the code already sent, the flow shows the PIN page without a new email entry.
        awaitUntil { window.findViewById<PinEntryView>(R.id.pinEntry) != null }
        window.enterPin(stub.sentCodes.getValue("new@example.com"))
        stepUntilCallback("bindAccount(")
    }

    /** Opens the shared-account selector with Bob's account saved under [token], and hands on the window and its list. */
    private fun withSharedAccount(token: String, test: (MainActivity, RecyclerView) -> Unit) {
        // ssoLogin turns on the shared-account selector; finally removes it so later tests on the
        // shared stub do not see it.
        stub.remoteConfiguration.put("ssoLogin", true)
        try {
            val window = openWindow {
                // Waits until the configuration carrying ssoLogin has loaded before saving the
                // shared account.
                awaitUntil { SupercellId.remoteConfigurationPromise?.isCompleted == true }
                // Bob's account is saved with the token under test, before present, so the
                // selector lists it.
                SupercellId.sharedServices.sharedAccountStorage.saveAccounts(listOf(IdAccount("b", token, "bob@example.com", null, "player-b", true)))
            }
            test(window, window.findViewById(R.id.sharedAccountList))
        } finally {
            stub.remoteConfiguration.remove("ssoLogin")
        }
    }

    @Test
    fun pickingASharedAccountSignsInWithIt() = withSharedAccount(stub.token("b")) { window, list ->
        assertTrue(window.backStack.top is SharedAccountSelectorFragment.BackStackEntry)
        // Waits until the first row is bound with Bob's name before tapping it.
        awaitUntil { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.sharedAccountName)?.text == "Bob" }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(stepUntilCallback("loadAccount(").contains("\"scid\":\"b\""))
        assertTrue(window.backStack.top is ProfileFragment.BackStackEntry)
        assertEquals("b", SupercellId.sharedServices.account?.supercellId)
    }

    @Test
    fun pickingAStaleSharedAccountShowsTheServersCode() = withSharedAccount("stale") { window, list ->
        awaitUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The stand-in answers 401 for the unknown token; the dialog's text names that code.
        awaitUntil { window.supportFragmentManager.findFragmentByTag("errorDialog")?.view?.findViewById<TextView>(R.id.errorTextTextView)?.text?.isNotEmpty() == true }
        val text = window.supportFragmentManager.findFragmentByTag("errorDialog")!!.requireView().findViewById<TextView>(R.id.errorTextTextView).text.toString()
        // The error text is the localized "api_error_server" string with "[code]" replaced by 401.
        assertEquals(stub.texts["api_error_server"]!!.replace("[code]", "401"), text)
    }
}
