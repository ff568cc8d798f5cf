package com.sellerex.id.ui.binding

import com.sellerex.id.RefreshLocalizationsAction
import com.sellerex.id.util.async
import com.sellerex.id.util.fail
import com.sellerex.id.util.success
import kotlinx.coroutines.Deferred
import org.json.JSONObject

/**
 * Downloads the remote assets from the configuration's assetsUrl over HTTPS: first the hash list
 * (<assetsUrl>/hashes.json), then, in RefreshLocalizationsAction, every listed asset whose hash
 * differs from the stored one, from <assetsUrl>/<path of its hash key>.
 */
class RemoteAssetClient(assetsUrl: String) {
    var baseUrl: String = assetsUrl
        private set

    /**
     * Downloads still running in the current batch; zero or -1 when no batch runs.
     */
    var pendingCount = 0

    /**
     * The hash list request; FailureCallback clears it.
     */
    var fetchJob: Deferred<Unit>? = null

    /**
     * Downloaded first when the account can show its profile: what the profile and friend lists show.
     */
    val profileAssetNames: Set<String> = linkedSetOf("portraits.png", "unknown_user.png", "AccountIconBig.png", "AppIcon_", "pass_")

    /**
     * Downloaded first otherwise: what the sign-in pages show.
     */
    val defaultAssetNames: Set<String> = linkedSetOf("id_logo_big.png", "id_logo_black.png", "AccountIconBig.png")

    /**
     * A new URL reads its hash list again; the same URL reads it only until one read succeeded.
     */
    fun configure(url: String) {
        if (url != baseUrl) {
            baseUrl = url
            shouldFetch = true
        }
        if (shouldFetch && fetchJob?.isActive != true) {
            fetch(RefreshLocalizationsAction)
        }
    }

    /**
     * Reads the hash list, then hands onComplete true, or false when the read failed.
     */
    internal fun fetch(onComplete: (Boolean) -> Unit) {
        val endpoint = "$baseUrl/hashes.json"
        fetchJob = async { fetchRemoteJson(this, endpoint) }.also { job ->
            job.success(SuccessCallback(onComplete)).fail(FailureCallback(this, onComplete))
        }
    }

    @Volatile
    private var shouldFetch = true

    /**
     * A hash list was read and applied, so configure with the same URL does not read it again.
     */
    fun storeShouldFetch(response: JSONObject) {
        shouldFetch = false
    }
}
