/*
 * Opens the window on the "add-friends" page over the game through WindowRows. It works through
 * the request list, the share button and the scan-a-code flow. Each test seeds the stub in the
 * open lambda and acts by clicking views or by delivering results to the window. It then waits on
 * the stub's records or on the top back-stack entry. close runs after each test, so no window
 * carries over into the next.
 */
package com.sellerex.id.ui.ingame.addfriends

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.StubGame.awaitUntil
import com.sellerex.id.StubGame.stub
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.WindowRows
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.scancode.ScanCodeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The add-friends screen over the game: requests count and list, share, scanning a friend's code. */
@RunWith(RobolectricTestRunner::class)
class IngameAddFriendsFragmentTest {
    @After
    fun close() = WindowRows.close()

    @Test
    fun requestsCountMatchesTheStubAndAcceptingThereMakesAFriendship() {
        val screen = WindowRows.open(PresentationInfo.Default("add-friends", null)) {
            stub.addPlayer("e", "Eve", "magic" to 1); stub.requests["e" to "a"] = 3000L
        }
        val count = screen.window.findViewById<TextView>(R.id.friend_requests_notification)
        // The badge must show the number of stub requests addressed to "a", counted from the stub
        // itself.
        awaitUntil { count.visibility == View.VISIBLE && count.text.toString() == stub.requests.keys.count { it.second == "a" }.toString() }
        screen.window.findViewById<View>(R.id.friend_requests).performClick()
        // The click pushes the requests screen as the window's top entry.
        awaitUntil { screen.top is IngameFriendRequestsFragment.BackStackEntry }
        // Newest first: Eve's request (3000) before Dave's (2000).
        awaitUntil { screen.rows(R.id.invitesList).filterIsInstance<FriendRow>().map { it.friendId } == listOf("e", "d") }
        screen.rowView(R.id.invitesList) { it is FriendRow && it.friendId == "d" }.findViewById<View>(R.id.confirmButton).performClick()
        // Confirming makes the friendship and drops the row from the list.
        awaitUntil { setOf("a", "d") in stub.friendships && screen.rows(R.id.invitesList).none { it is FriendRow && it.friendId == "d" } }
        screen.rowView(R.id.invitesList) { it is FriendRow && it.friendId == "e" }.findViewById<View>(R.id.declineButton).performClick()
        // Declining removes the request from the stub.
        awaitUntil { ("e" to "a") !in stub.requests }
    }

    @Test
    fun shareSendsTheLinkAndScanningTheShownCodeOpensThePlayersProfile() {
        lateinit var screen: WindowRows
        screen = WindowRows.open(PresentationInfo.Default("add-friends", null)) {
            // The camera feature is set before the window opens, so the page is built with a
            // camera present.
            shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        }
        // Waits for the player's profile to resolve before sharing.
        awaitUntil { SupercellId.sharedServices.profile.value?.resolvedProfile != null }
        screen.window.findViewById<View>(R.id.share_invite).performClick()
        // The share click starts a chooser; the intent wrapped in EXTRA_INTENT carries the
        // player's link as its text.
        val chooser = shadowOf(screen.window).nextStartedActivity
        assertEquals("https://link.example/p/a", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        val qrCode = screen.window.findViewById<ImageView>(R.id.qr_code)
        // The code image is a BitmapDrawable only once it has been drawn.
        awaitUntil { qrCode.drawable is BitmapDrawable }
        screen.window.findViewById<View>(R.id.scan_friends_code).performClick()
        // The scan screen is open once its button exists.
        awaitUntil { screen.window.findViewById<View>(R.id.scan_code_button) != null }
        // The camera's picture: [picture], or a QR code of [text] made with zxing.
        fun takePicture(text: String, picture: Bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).also {
            // The default picture is 200 by 200 ARGB_8888. Each pixel comes from the zxing matrix:
            // set modules are opaque black and the rest are -1, opaque white.
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
            for (x in 0 until 200) for (y in 0 until 200) it.setPixel(x, y, if (matrix[x, y]) 0xFF000000.toInt() else -1)
        }) {
            screen.window.findViewById<View>(R.id.scan_code_button).performClick()
            // The button launches the camera for a result. The result comes back as RESULT_OK with
            // the bitmap in the "data" extra.
            val camera = shadowOf(screen.window).nextStartedActivityForResult
            shadowOf(screen.window).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", picture))
        }
        // A link that is no player's opens nothing.
        takePicture("https://shop.example/offers")
        // The scan screen stays on top.
        assertTrue(screen.top is ScanCodeFragment.BackStackEntry)
        // The player's own code as the page shows it, from the stand-in.
        takePicture("", (qrCode.drawable as BitmapDrawable).bitmap)
        // The opened profile is matched by scid, or by profile id when the entry has no scid.
        awaitUntil { (screen.top as? PublicProfileFragment.BackStackEntry)?.let { it.scid ?: it.profileId } == "a" }
        // The entry under the profile is the scan screen, so going back returns to scanning.
        assertEquals(ScanCodeFragment.BackStackEntry::class.java, screen.window.backStack.entries.let { it[it.size - 2] }::class.java)
    }
}
