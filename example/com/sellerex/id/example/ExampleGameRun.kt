package com.sellerex.id.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.stubs.IdServerStub
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.onboarding.OnboardingFlowFragment
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.view.PinEntryView
import java.time.Duration
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Runs the example game on Robolectric (the Android host here) against the stand-in server: the
 * game sets the SDK up and presents the ID window, which starts without an account; the player logs
 * in with the code the stand-in sent. The window's visible texts, before and after, and the game's
 * callbacks are printed, and a screenshot of the profile is written to target/example-window.png.
 * Start: mvn -B test -Dtest=ExampleGameRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleGameRun {
    @Test
    fun run() {
        val server = IdServerStub().start()
        server.addPlayer("a", "Alice", "magic" to 120)
        server.contacts["a"] = "alice@example.com"
        ExampleGame.serverUrl = server.url
        val game = Robolectric.buildActivity(ExampleGame::class.java).setup().get()
        SupercellId.present(game, PresentationInfo.Default(null, null))
        val intent = shadowOf(game).nextStartedActivity
        val window = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        settle(200) { false }
        println("window shows: " + visibleTexts(window.window.decorView))

        // No account yet: past the tutorial, log in with the email and the code the stand-in sent,
        // as a player reads it in the mail.
        window.tap(R.id.tutorialContinueButton)
        window.tap(R.id.loginButton)
        settle { window.findViewById<EditText>(R.id.emailField)?.isShown == true }
        window.findViewById<EditText>(R.id.emailField).setText("alice@example.com")
        window.tap(R.id.continueButton)
        settle { window.findViewById<PinEntryView>(R.id.pinEntry) != null && server.sentCodes.containsKey("alice@example.com") }
        window.findViewById<PinEntryView>(R.id.pinEntry).editor.setText(server.sentCodes.getValue("alice@example.com"))
        settle { window.backStack.top is ProfileFragment.BackStackEntry || window.backStack.top is OnboardingFlowFragment.BackStackEntry }
        // A new profile that may still choose its name is onboarded first.
        if (window.backStack.top is OnboardingFlowFragment.BackStackEntry) window.tap(R.id.profile_continue_button)
        settle { window.backStack.top is ProfileFragment.BackStackEntry && window.findViewById<TextView>(R.id.profile_name)?.text == "Alice" }
        settle(100) { false }

        val root = window.window.decorView
        println("window shows: " + visibleTexts(root))
        println("game received: " + ExampleGame.callbacks)
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/example-window.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        server.stop()
    }

    /** Runs the main looper, its clock moving, until [done] or for [steps] steps of 50 ms. */
    private fun settle(steps: Int = 1200, done: () -> Boolean) {
        var left = steps
        while (!done() && left-- > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun MainActivity.tap(id: Int) {
        settle { findViewById<View>(id)?.isShown == true }
        findViewById<View>(id).performClick()
    }

    private fun visibleTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
