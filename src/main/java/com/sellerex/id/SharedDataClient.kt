/*
 * Checks sibling apps by comparing SHA-256 digests of their signing certificates with a fixed
 * package-to-fingerprint table. It then asks each matching app for shared data under a key.
 * requestSharedData sends one ordered broadcast per matching package, each carrying a one-shot
 * PendingIntent. It also takes one deferred per package from DeferredStringCache and hands it to a
 * SharedDataResultReceiver. The combined result awaits all deferreds, drops empty strings with
 * NonEmptyFilter and finally clears the key's cache entry through SharedDataKeyAction.
 */
package com.sellerex.id

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import com.sellerex.id.util.always
import com.sellerex.id.util.then
import java.security.MessageDigest
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal object SharedDataClient {
    /**
     * Uppercase digits match the uppercase fingerprints below, because the comparison is
     * case-sensitive.
     */
    private val HEX_DIGITS = "0123456789ABCDEF".toCharArray()
    /**
     * Each value is 32 bytes in colon-separated uppercase hex, the same format toHexString
     * produces.
     */
    private val SIGNATURES = mapOf(
        // BS
        "com.sellerex.brawlstars" to "73:1A:29:E8:0B:7C:A8:9C:7E:9B:39:D3:81:82:1E:E8:DC:CD:1B:04:56:78:2F:78:86:50:94:5E:7D:60:D8:D3",
        // BB
        "com.sellerex.boombeach" to "4E:06:BD:0A:53:1F:FE:9E:17:53:C5:23:8E:50:EA:B8:5B:02:F1:78:14:C0:FA:25:65:38:2C:C0:23:D1:57:02",
        // CoC
        "com.sellerex.clashofclans" to "9E:A1:46:D9:35:C0:BE:2E:4B:57:63:96:E6:A5:E1:DE:6D:CB:69:A7:1A:F4:E4:17:B0:A5:B8:FE:8E:0D:4D:9C",
        // CR
        "com.sellerex.clashroyale" to "59:EA:9D:ED:5F:79:29:8A:50:10:3D:25:44:97:CA:71:CA:80:33:24:92:C7:49:37:50:44:87:9B:8F:09:93:57",
        // HD
        "com.sellerex.hayday" to "22:65:E9:01:9D:3E:0A:FC:1A:05:53:1D:14:F4:FF:53:46:A3:23:F7:ED:D1:F7:22:16:71:B7:64:C0:CC:1B:AB",
        // HDPop
        "com.sellerex.haydaypop" to "3F:A1:0D:40:E8:27:46:A4:8C:31:2D:96:AA:7E:A9:67:B3:83:30:CF:F8:F4:69:BC:9F:B6:D0:EF:E5:3D:DB:43"
    )
    fun getSignatureMap(): Map<String, String> = SIGNATURES

    fun isSignatureValid(context: Context, packageName: String, signature: String) = context.matchesSignature(packageName, signature)

    private fun Context.matchesSignature(packageName: String, signature: String): Boolean {
        return try {
            val pm = packageManager
            // From API 28 the signers come from signingInfo.apkContentsSigners; older releases use
            // the signatures field.
            val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                    .signingInfo
                    .apkContentsSigners
            } else {
                pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
            }

            // One matching signer is enough; the return inside forEach exits the whole function.
            signatures.forEach {
                val currentSignature = MessageDigest.getInstance("SHA-256")
                    .digest(it.toByteArray())
                    .toHexString()

                if (currentSignature == signature) {
                    return true
                }
            }
            false
        } catch (e: Exception) {
            // Any exception, such as a package that is not installed, counts as no match.
            Log.getStackTraceString(e)
            false
        }
    }

    private fun ByteArray.toHexString(): String {
        // Two hex digits per byte plus a colon between bytes means n bytes need 3n - 1 chars. A
        // 32-byte SHA-256 digest therefore gives 95.
        val hexChars = CharArray(size * 3 - 1)
        for (i in indices) {
            // Masking makes a negative byte such as -1 read as 255.
            val v = this[i].toInt() and 0xFF
            // Byte 0x4E gives v = 78, then 78 / 16 = 4 and 78 % 16 = 14, written as "4E".
            hexChars[i * 3] = HEX_DIGITS[v / 16]
            hexChars[i * 3 + 1] = HEX_DIGITS[v % 16]
            if (i < size - 1) {
                hexChars[i * 3 + 2] = ':'
            }
        }
        return String(hexChars)
    }

    /**
     * The own package is skipped. Only packages whose installed signer matches the table are
     * asked, and each gets a deferred keyed by the data key and package.
     */
    fun Context.requestSharedData(key: String): Deferred<List<String>> =
        SIGNATURES
            .filterNot { it.key == packageName }
            .filter { matchesSignature(it.key, it.value) }
            .mapValues { DeferredStringCache.getDeferred(key, it.key) }
            .map {
                val pckg = it.key
                val deferred = it.value
                // The broadcast is limited to that package and carries both the key and a
                // PendingIntent the other app can use to reply.
                Intent("com.sellerex.id.GetSharedData").also { msgIntent ->
                    msgIntent.setPackage(pckg)

                    // Putting the package as authority and the key as query in the data URI keeps
                    // each package/key PendingIntent distinct. Intents that differ only in extras
                    // would otherwise match one another.
                    val filterIntent = Intent(this@requestSharedData, SharedDataReceiverBroadcastReceiver::class.java).also { filterIntent ->
                        filterIntent.data = Uri.Builder().authority(pckg).query(key).build()
                    }
                    val pi = PendingIntent.getBroadcast(this@requestSharedData, 1, filterIntent, PendingIntent.FLAG_ONE_SHOT)
                    msgIntent.putExtra("sender", pi)
                    msgIntent.putExtra("key", key)

                    // The result receiver gets the key, the PendingIntent and the deferred, and
                    // runs after the ordered broadcast finishes.
                    sendOrderedBroadcast(msgIntent, null, SharedDataResultReceiver(key, pi, deferred), null, 0, null, null)
                }
                deferred
            }
            .let { deferreds -> GlobalScope.async { deferreds.awaitAll() } }
            .then(NonEmptyFilter)
            .always(SharedDataKeyAction(key))
}
