package com.sellerex.id.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellerex.id.PresentationInfo
import com.sellerex.id.SupercellId
import com.sellerex.id.stubs.IdServerStub
import com.sellerex.id.ui.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Runs the example game on Robolectric (the Android host here) against the stand-in server: the
 * game sets the SDK up and presents the ID window; the window's visible texts and the game's
 * callbacks are printed, and a screenshot is written to target/example-window.png.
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
        repeat(200) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }

        val root = window.window.decorView
        println("window shows: " + visibleTexts(root))
        println("game received: " + ExampleGame.callbacks)
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/example-window.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        server.stop()
    }

    private fun visibleTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
