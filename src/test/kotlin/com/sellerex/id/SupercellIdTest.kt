/*
 * Drives the SDK's game-facing calls through the SupercellId object against the stub server that
 * StubGame seeds, and checks what reaches the example game's callback list. Most tests call
 * StubGame.start(), which reseeds players, friendships, requests and items and signs Alice in.
 * They then trigger a call and use awaitUntil or awaitCallback to pump the main looper until a
 * callback with a given prefix appears. The stub is a lazy singleton shared by every test, and
 * reset() leaves its remote configuration and texts alone. For that reason, tearDown puts those
 * two back after each test.
 */
package com.sellerex.id

import android.os.Looper
import com.sellerex.id.StubGame.awaitCallback
import com.sellerex.id.StubGame.awaitUntil
import com.sellerex.id.StubGame.stub
import com.sellerex.id.util.RemoteConfigKey
import com.sellerex.id.example.ExampleGame
import com.sellerex.id.ui.ingame.errordialog.ErrorDialog
import org.json.JSONObject
import java.lang.ref.SoftReference
import com.sellerex.id.stubs.englishTexts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The game's jobs, through SupercellId as a game calls it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SupercellIdTest {
    /**
     * Returns an empty string until the localization asset is loaded again after a clearCache, as
     * the check after clearCache() shows.
     */
    private fun text() = SupercellId.sharedServices.localization.getLocalizedText("accept_marketing")

    @After
    fun tearDown() {
        // Cache lifetimes of 0 make every friends or shop request count as expired, which the race
        // test below relies on.
        stub.remoteConfiguration.put("friendsCacheTime", 0).put("shopItemsCacheTime", 0)
        // Restores the English texts that aNewSetupReadsTheAssetListAgain overwrites.
        stub.texts.putAll(englishTexts(stub.systems))
    }

    @Test
    fun setupLoadsTheRemoteConfiguration() {
        StubGame.reset()
        // The "Android" block overrides the top-level value, so 5 is expected and not 3.
        stub.remoteConfiguration.put("maxPasses", 3).put("Android", JSONObject().put("maxPasses", 5))
        StubGame.start()
        awaitUntil { SupercellId.remoteConfigurationPromise?.isCompleted == true }
        assertEquals(5L, SupercellId.remoteConfiguration.getLong(RemoteConfigKey.MAX_PASSES))
        assertTrue(SupercellId.sharedServices.config.getSocialFeatureEnabled())
    }

    @Test
    fun remoteCacheLifetimesApplyToTheFriendsAndShopStores() {
        StubGame.reset()
        stub.remoteConfiguration.put("friendsCacheTime", 45000).put("shopItemsCacheTime", 30000)
        StubGame.start()
        // The lifetimes arrive with the configuration on a background call, so they are polled
        // rather than read once.
        awaitUntil { SupercellId.sharedServices.friends.cacheDuration == 45000L && SupercellId.sharedServices.shop.cacheDuration == 30000L }
    }

    @Test
    fun aNewSetupReadsTheAssetListAgain() {
        StubGame.start()
        awaitUntil { text() == "Send me news and offers" }
        // Changed after the first load; only a fresh setup reading the asset list again picks it
        // up.
        stub.texts["accept_marketing"] = "Accept offers"
        StubGame.start()
        awaitUntil { text() == "Accept offers" }
    }

    @Test
    fun clearCacheFetchesTheTextsAgain() {
        StubGame.start()
        // Waits until no asset load is in flight, so that clearCache cannot be undone by a load
        // already under way.
        awaitUntil { text() == "Send me news and offers" && SupercellId.sharedServices.assetLoader.pendingCount <= 0 }
        SupercellId.clearCache()
        assertEquals("", text())
        awaitUntil { text() == "Send me news and offers" }
    }

    @Test
    fun gameReceivesFriendsConnectedGamesProfileShopItemsAndBadge() {
        StubGame.start()
        stub.addItem("a", "magic")
        SupercellId.requestFriends()
        // After reset, Bob is Alice's only friendship.
        assertEquals("friends([Bob])", awaitCallback("friends("))
        SupercellId.requestConnectedGames()
        assertEquals("connectedGames([magic])", awaitCallback("connectedGames("))
        SupercellId.sharedServices.profile.fetchProfile()
        // "knight" is the avatar that the stub's profile gives Alice.
        assertEquals("setProfile(Alice, knight)", awaitCallback("setProfile(Alice"))
        SupercellId.sharedServices.shop.getItems()
        // The item added at the start of the test is a magic season pass.
        assertTrue(awaitCallback("setShopItems(products=[IdShopProduct").contains("season_pass_magic"))
        SupercellId.sharedServices.friends.getFriends()
        // Dave's request is the one pending message.
        awaitUntil { ExampleGame.callbacks.any { it.startsWith("setNotificationBadge(") && it.endsWith(", 1)") } }
    }

    @Test
    fun anExpiredRequestLoadsAgainThoughAFinishedLoadWasStoredAfterItsHandlerRan() {
        StubGame.start()
        val friends = SupercellId.sharedServices.friends
        val shop = SupercellId.sharedServices.shop
        val firstFriends = friends.getFriends()
        val firstItems = shop.getItems()
        // Each load's handler empties its cache once the load has finished.
        val end = System.currentTimeMillis() + 1000
        // Gives up after one second and goes on either way; the re-inserted entries below set up
        // the race regardless.
        awaitUntil { firstFriends.isCompleted && firstItems.isCompleted && friends.friendsCache.cache.isEmpty() && shop.itemsCache.cache.isEmpty() || System.currentTimeMillis() > end }
        // As the race leaves them: SoftCache.get stores each finished load after its handler ran.
        friends.friendsCache.cache[""] = SoftReference(firstFriends)
        shop.itemsCache.cache[""] = SoftReference(firstItems)
        // Erin is added only after the first load, so she appears only if requestFriends really
        // fetches again.
        stub.addPlayer("e", "Erin", "magic" to 1)
        stub.befriend("a", "e")
        stub.addItem("a", "magic")
        // The stand-in's lifetimes are 0: every request has expired.
        SupercellId.requestFriends()
        assertEquals("friends([Bob, Erin])", awaitCallback("friends([Bob, Erin"))
        val items = shop.getItems()
        awaitUntil { items.isCompleted }
        // The item added at the start of the test must show, so the shop load was also repeated
        // rather than served from the stale entry.
        assertEquals(1, items.getCompleted().inventory.size)
    }

    /** A donation from Bob that Alice has received and not yet answered. */
    private fun receivedGift() = stub.addItem("a", "magic", JSONObject().put("status", "RECEIVE_PENDING").put("donatorAccountId", "b")
            .put("donatorProfileName", "Bob").put("timestamp", 1L))

    @Test
    fun acceptedDonationMovesIntoTheInventoryAndADeclinedOneDoesNot() {
        val game = StubGame.start()
        val gift = receivedGift()
        // Accepting marks the stub's item RECEIVE_COMPLETE and keeps it.
        SupercellId.respondToDonation(game, gift.id, true)
        assertEquals("respondToDonationResult(${gift.id}, null)", awaitCallback("respondToDonationResult"))
        assertEquals("RECEIVE_COMPLETE", gift.status.getString("status"))

        val declined = receivedGift()
        SupercellId.respondToDonation(game, declined.id, false)
        assertEquals("respondToDonationResult(${declined.id}, null)", awaitCallback("respondToDonationResult(${declined.id}"))
        // Declining removes the item from the stub altogether.
        assertTrue(declined.id !in stub.items)
        // The store's own answer to the decline may land just after the game's result.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        // The game holds the accepted one alone, as the stand-in does.
        assertTrue(ExampleGame.callbacks.last { it.startsWith("setShopItems(") }.startsWith("setShopItems(products=[IdShopProduct(productId=season_pass_magic, quantity=1)],"))
    }

    @Test
    fun failingCallReachesTheGameAsAnError() {
        val game = StubGame.start()
        val gift = receivedGift()
        // Keys in failures are endpoint paths; the value is the error code that the stub returns
        // for that path.
        stub.failures["/api/social/v2/friends.list"] = "generic"
        SupercellId.requestFriends()
        awaitCallback("friendsFailed()")
        stub.failures["/api/inventory/v1/items.claim"] = "item_not_found"
        SupercellId.claimShopItem("item9")
        // The result callback carries the item id, a null result and the server's error code.
        assertEquals("claimShopItemResult(item9, null, item_not_found)", awaitCallback("claimShopItemResult"))
        // A failed answer to a donation also shows the error popup over the game.
        stub.failures["/api/inventory/v1/items.accept"] = "item_not_found"
        SupercellId.respondToDonation(game, gift.id, true)
        assertEquals("respondToDonationResult(${gift.id}, item_not_found)", awaitCallback("respondToDonationResult"))
        // The ErrorDialog is shown through the game activity passed to respondToDonation.
        awaitUntil { (ShadowDialog.getLatestDialog() as? ErrorDialog)?.isShowing == true }
    }

    @Test
    fun clearStateForgetsWhatWasTracked() {
        StubGame.start()
        SupercellId.sharedServices.analytics.trackScreen("Profile")
        // clearState must empty the analytics event list that trackScreen just added to.
        SupercellId.clearState()
        assertEquals(emptyList<String>(), SupercellId.sharedServices.analytics.events)
    }
}
