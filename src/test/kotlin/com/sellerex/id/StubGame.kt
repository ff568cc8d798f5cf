package com.sellerex.id

import android.os.Looper
import com.sellerex.id.example.ExampleGame
import com.sellerex.id.stubs.IdServerStub
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Test helper: the stand-in server with a few players, and the example game set up against it.
 * Alice ("a") plays magic; Bob ("b") is her friend; Carol ("c") got a request from her; Dave ("d")
 * sent her one.
 */
object StubGame {
    val stub: IdServerStub by lazy { IdServerStub().start() }

    fun reset() {
        stub.players.clear(); stub.friendships.clear(); stub.requests.clear(); stub.items.clear(); stub.failures.clear(); stub.notifications.clear()
        stub.addPlayer("a", "Alice", "magic" to 120)
        stub.addPlayer("b", "Bob", "magic" to 300)
        stub.addPlayer("c", "Carol", "legends" to 10)
        stub.addPlayer("d", "Dave", "magic" to 50)
        stub.befriend("a", "b")
        stub.requests["a" to "c"] = 1000L
        stub.requests["d" to "a"] = 2000L
        stub.gameAccounts["game-token"] = "a"
        ExampleGame.callbacks.clear()
        ExampleGame.serverUrl = stub.url
    }

    /** The game's activity with the SDK set up, signed in as [scid] through the account storage. */
    fun start(scid: String? = "a"): ExampleGame {
        reset()
        val game = Robolectric.buildActivity(ExampleGame::class.java).setup().get()
        if (scid != null) SupercellId.switchAccount(IdAccount(scid, stub.token(scid), "$scid@example.com", null, "player-$scid", true))
        return game
    }

    /** Runs the main looper until [done] holds (the SDK's calls finish on background threads). */
    fun awaitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out; callbacks: ${ExampleGame.callbacks}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Like [awaitUntil], with the main looper's clock moving, so animations and delayed posts finish. */
    fun settle(done: () -> Boolean) = awaitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    fun awaitCallback(prefix: String): String {
        awaitUntil { ExampleGame.callbacks.any { it.startsWith(prefix) } }
        return ExampleGame.callbacks.last { it.startsWith(prefix) }
    }
}
