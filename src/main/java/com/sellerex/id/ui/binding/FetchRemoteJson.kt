/*
 * Downloads JSON from an HTTPS endpoint with caching off and the thread's traffic tagged, then
 * passes the parsed object to the shared localization service and then to storeShouldFetch;
 * network and parse errors propagate.
 */
package com.sellerex.id.ui.binding

import android.net.TrafficStats
import com.sellerex.id.SupercellId
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject

fun fetchRemoteJson(client: RemoteAssetClient, endpoint: String) {
    val url = URL(endpoint)
    TrafficStats.setThreadStatsTag(0x2710)
    val urlConnection = url.openConnection() as HttpsURLConnection
    urlConnection.useCaches = false
    val text = urlConnection.inputStream.use { it.bufferedReader().use { it.readText() } }
    val response = JSONObject(text)
    SupercellId.sharedServices.localization.updateFromHashes(response)
    client.storeShouldFetch(response)
}
