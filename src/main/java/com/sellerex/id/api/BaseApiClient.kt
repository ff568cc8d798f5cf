/*
 * Sends form-encoded HTTPS POST requests on the IO dispatcher and unpacks the JSON envelope shared
 * by the API subclasses. configure sets baseUrl, which post needs; the constructor calls it first,
 * and subclasses may call it again. post returns a Deferred holding the raw JSON body, and
 * handleResponseData then checks the ok flag and pulls out data.
 */
package com.sellerex.id.api

import android.net.TrafficStats
import com.sellerex.id.SupercellId
import com.sellerex.id.util.fail
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.json.JSONObject

internal abstract class BaseApiClient(url: String, accessToken: String?) {
    private lateinit var baseUrl: String
    private var accessToken: String? = null
    private val clientName: String = this::class.java.simpleName

    init {
        configure(url, accessToken)
    }

    protected fun configure(url: String, accessToken: String?) {
        this.baseUrl = url.trimEnd('/')
        this.accessToken = accessToken
    }

    internal open fun post(url: String, parameters: Map<String, String>? = null, accessTokenOverride: String? = null): Deferred<JSONObject> =
        GlobalScope.async(Dispatchers.IO) {
            TrafficStats.setThreadStatsTag(10_000)
            val endpoint = URL(baseUrl + "/" + url.trim('/'))
            // A plain http URL gives a connection that is not an HttpsURLConnection, so the
            // request fails with IOException before anything is sent.
            val connection = (endpoint.openConnection() as? HttpsURLConnection ?: throw IOException("Cannot open connection")).apply {
                requestMethod = "POST"
                doOutput = true
                connectTimeout = 60000
                readTimeout = 60000
                // The language header comes from the shared config locale, so en_US gives "en-US".
                setRequestProperty("Accept-Language", formatLocale(SupercellId.sharedServices.config.locale))
                // A per-request token takes precedence over the client's own token
                val token = accessTokenOverride ?: accessToken
                if (!token.isNullOrEmpty()) setRequestProperty("Authorization", "Bearer $token")
                if (parameters != null) {
                    val encodedParams = encodeParams(parameters)
                    val bytes = encodedParams.toByteArray(Charsets.UTF_8)
                    // The length counts UTF-8 bytes, not characters, and must be set before the
                    // output stream is opened.
                    setFixedLengthStreamingMode(bytes.size)
                    outputStream.use {
                        it.write(bytes)
                        it.flush()
                    }
                }
            }

            // Only 200 and 201 count as success; any other status throws ApiServerException
            // carrying the code.
            if (connection.responseCode == HttpURLConnection.HTTP_OK || connection.responseCode == HttpURLConnection.HTTP_CREATED)
                connection.inputStream.bufferedReader().use { it.readText() }.let(::JSONObject)
            else
                throw ApiServerException("Wrong response code $url ${connection.responseCode}", connection.responseCode)
        }.fail { }

    /**
     * Throws ApiError when ok is false; org.json throws JSONException when ok or data is missing.
     */
    internal fun handleResponseData(json: JSONObject): JSONObject = handleResponse(json).getJSONObject("data")

    /**
     * Only string warnings are kept, so ["a", null, 3] gives ["a"], and a missing array gives an
     * empty list.
     */
    internal fun extractDataWithWarnings(json: JSONObject) = handleResponseData(json) to json.optJSONArray("warnings").let { warnings ->
        warnings?.run { (0 until warnings.length()).mapNotNull { warnings.opt(it).let { if (it == null || it == JSONObject.NULL) null else it }?.run { this as? String } } } ?: listOf()
    }

    private fun encodeParams(params: Map<String, String>) = params.entries
        .joinToString("&") { entry -> URLEncoder.encode(entry.key, "UTF-8") + "=" + URLEncoder.encode(entry.value, "UTF-8") }

    companion object {
        // Throws ApiError unless the response is marked as ok
        internal fun handleResponse(json: JSONObject) = json.also {
            if (!it.getBoolean("ok")) throw ApiError(it.optString("error", "generic"))
        }
    }
}
