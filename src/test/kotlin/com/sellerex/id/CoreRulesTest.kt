/*
 * Checks the core rules against the stub game server that StubGame.start brings up for each test.
 * The covered rules are how the API envelope maps to exceptions, how a friends list splits by
 * relationship, how the friends cache changes on accept and on a failed reject, and how remote
 * configuration falls back to defaults and picks the deepest section. The tests drive stub
 * behaviour through its failures, requests and players maps, and read friendships back from it.
 * Each asynchronous call is waited out with settle.
 */
package com.sellerex.id

import com.sellerex.id.StubGame.awaitUntil
import com.sellerex.id.StubGame.stub
import com.sellerex.id.api.ApiError
import com.sellerex.id.api.ApiServerException
import com.sellerex.id.model.IdFriends
import com.sellerex.id.util.JsonConfiguration
import com.sellerex.id.util.RemoteConfigKey
import kotlinx.coroutines.Deferred
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the jobs rest on: the API envelope, the friends list and cache, remote configuration. */
@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {
    /**
     * getCompleted may be called only after completion, so the helper first polls until the
     * Deferred is done. A failure comes back as Result.failure rather than being thrown.
     */
    private fun <T> Deferred<T>.settle(): Result<T> {
        awaitUntil { isCompleted }
        return getCompletionExceptionOrNull()?.let { Result.failure(it) } ?: Result.success(getCompleted())
    }

    @Test
    fun envelopeOkFalseIsApiErrorAndOtherStatusIsServerException() {
        StubGame.start()
        // Makes the stub answer that route with the given error code. That answer must surface as
        // ApiError carrying the code.
        stub.failures["/api/account/settings.get"] = "session_expired"
        val error = SupercellId.sharedServices.accountApi.getAccountSettings().settle().exceptionOrNull()
        assertEquals("session_expired", (error as ApiError).code)
        // A bad token is refused outright by the stub, and the test expects that to surface as
        // ApiServerException with code 401 rather than ApiError.
        SupercellId.sharedServices.accountApi.reconfigure(stub.url, "not-a-token")
        val denied = SupercellId.sharedServices.accountApi.getAccountSettings().settle().exceptionOrNull()
        assertEquals(401, (denied as ApiServerException).responseCode)
    }

    @Test
    fun friendsListSplitsIntoFriendsSentAndReceivedInvites() {
        StubGame.start()
        // The stub's seed data for the signed-in player is expected to give one friend, one sent
        // invite and one received invite.
        val friends: IdFriends = SupercellId.sharedServices.friends.getFriends().settle().getOrThrow()
        assertEquals(listOf("b"), friends.friends.map { it.scid })
        assertEquals(listOf("c"), friends.sentInvites.map { it.scid })
        assertEquals(listOf("d"), friends.receivedInvites.map { it.scid })
    }

    @Test
    fun aFriendWithAnUnknownStatusOrAnAppWithoutEnvironmentIsLeftOutOfTheList() {
        fun entry(scid: String, status: String) = JSONObject().put("scid", scid)
            .put("relationship", JSONObject().put("status", status).put("timestamp", 1000))
        // The BLOCKED entry "x" is dropped. Of the two sent requests, only the one whose app is
        // "magic-prod" survives; the one with bare "magic" is left out.
        val friends = IdFriends.fromJsonArray(JSONArray().put(entry("b", "FRIEND")).put(entry("x", "BLOCKED"))
            .put(entry("p", "REQUEST_SENT").put("appAccount", "p1").put("app", "magic-prod"))
            .put(entry("q", "REQUEST_SENT").put("appAccount", "q1").put("app", "magic")))
        assertEquals(listOf("b"), friends.friends.map { it.scid })
        assertEquals(listOf("p1"), friends.sentInGameFriendRequests.map { it.playerId })
    }

    @Test
    fun acceptingARequestMakesAFriendAndAFailedRejectPutsItBack() {
        StubGame.start()
        val cache = SupercellId.sharedServices.friends
        cache.getFriends().settle()
        cache.acceptFriendRequests(listOf("d")).settle()
        // Sorted because the order in the cached list is not asserted.
        assertEquals(listOf("b", "d"), cache.value!!.left!!.friends.map { it.scid }.sorted())
        assertTrue(setOf("a", "d") in stub.friendships)

        stub.addPlayer("e", "Erin")
        // Keyed by sender and receiver, with the request's timestamp as the value.
        stub.requests["e" to "a"] = 3000L
        // The fetch under way may be from before Erin's request: let it end, then fetch anew.
        cache.getFriends().settle()
        // Resetting the fetch time makes the next getFriends fetch again instead of returning the
        // cached list.
        cache.lastFetchTime = 0
        assertTrue(cache.getFriends().settle().getOrThrow().receivedInvites.any { it.scid == "e" })
        stub.failures["/api/social/v1/friends.rejectRequest"] = "generic"
        // For a received invite, cancelRequest goes through the rejectRequest route, which now
        // fails.
        assertTrue(cache.cancelRequest("e").settle().isFailure)
        // Polled rather than checked once, since the rollback that puts "e" back may land after
        // the failed Deferred completes.
        awaitUntil { cache.value!!.left!!.receivedInvites.any { it.scid == "e" } }
    }

    @Test
    fun remoteConfigurationDefaultsAndTheDeepestSectionWins() {
        StubGame.start()
        // With no JSON, each key falls back to its default: false, 0 and null.
        val empty = JsonConfiguration(null)
        assertEquals(false, empty.getBoolean(RemoteConfigKey.MAINTENANCE))
        assertEquals(0L, empty.getLong(RemoteConfigKey.MAX_PASSES))
        assertNull(empty.getStringList(RemoteConfigKey.NAMES))
        val parsed = RemoteConfigKey.parse(JSONObject().put("maintenance", "true").put("maxPasses", 1)
            .put("Android", JSONObject().put("maxPasses", 2).put("magic", JSONObject().put("maxPasses", 3)))
            .put("ios", JSONObject().put("maxPasses", 9)))
        // The string "true" is expected not to count as a boolean, so MAINTENANCE stays false.
        assertEquals(false, parsed.getBoolean(RemoteConfigKey.MAINTENANCE))
        // maxPasses is 1 at the top, 2 under "Android" and 3 under "Android" then "magic". The
        // deepest value, 3, wins, and the "ios" value 9 is ignored.
        assertEquals(3L, parsed.getLong(RemoteConfigKey.MAX_PASSES))
    }
}
