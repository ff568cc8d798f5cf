// STAND-IN: a small in-memory replacement for the ID web API (account, social, inventory, event,
// settings and assets), which cannot be reached from here. It serves HTTPS on this machine with a
// self-signed certificate for localhost, keeps its players, friendships, requests and items in
// memory, and computes every answer from that state and the request. Tests and the example start it.
package com.sellerex.id.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import org.json.JSONArray
import org.json.JSONObject

class IdServerStub {
    class Player(
        val scid: String,
        var name: String?,
        var avatarImage: String?,
        val games: MutableMap<String, Int> = mutableMapOf(),
        var marketing: Boolean = false,
        val consents: MutableMap<String, Boolean> = mutableMapOf("news" to false, "offers" to false)
    )

    class Item(val id: String, val productId: String, val game: String, var owner: String, var status: JSONObject)

    val players = linkedMapOf<String, Player>()
    val friendships = mutableSetOf<Set<String>>()
    /** Pending requests: sender to receiver, with the time they were made. */
    val requests = linkedMapOf<Pair<String, String>, Long>()
    /** Pending requests to in-game players (no ID): sender to (app, player id). */
    val inGameRequests = mutableSetOf<Pair<String, Pair<String, String>>>()
    val items = linkedMapOf<String, Item>()
    val invitesToPlay = mutableListOf<Pair<String, String>>()
    val acknowledged = mutableListOf<Pair<String, String>>()
    val systems = listOf("magic", "legends")
    var remoteConfiguration = JSONObject().put("friendsCacheTime", 0).put("shopItemsCacheTime", 0)
        .put("names", JSONArray(listOf("knight", "wizard"))).put("nameLengthLimits", JSONArray(listOf(2, 15)))
    /** Texts of the localization asset, by key. */
    val texts = mutableMapOf<String, String>()
    /** Set by a test to make the next call to this path answer ok false with this error. */
    val failures = mutableMapOf<String, String>()
    private val nextId = AtomicInteger(1)

    private lateinit var server: HttpsServer
    lateinit var sslContext: SSLContext
        private set
    val url: String get() = "https://localhost:${server.address.port}"

    fun token(scid: String) = "token-$scid"

    fun addPlayer(scid: String, name: String?, vararg games: Pair<String, Int>): Player =
        Player(scid, name, name?.let { "knight" }, games.toMap().toMutableMap()).also { players[scid] = it }

    fun befriend(a: String, b: String) {
        friendships.add(setOf(a, b))
    }

    fun addItem(owner: String, game: String, status: JSONObject = JSONObject().put("status", "AVAILABLE")): Item =
        Item("item${nextId.getAndIncrement()}", "season_pass_$game", game, owner, status).also { items[it.id] = it }

    /** Starts on a free port of this machine and makes the JVM's HTTPS connections trust it. */
    fun start(): IdServerStub {
        sslContext = createSslContext()
        server = HttpsServer.create(InetSocketAddress("localhost", 0), 0)
        server.httpsConfigurator = HttpsConfigurator(sslContext)
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.socketFactory)
        HttpsURLConnection.setDefaultHostnameVerifier(HostnameVerifier { host, _ -> host == "localhost" })
        return this
    }

    fun stop() = server.stop(0)

    private fun createSslContext(): SSLContext {
        val password = "stubpass".toCharArray()
        val file = File.createTempFile("id-stub", ".p12").apply { delete() }
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val process = ProcessBuilder(keytool, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048",
            "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2", "-storetype", "PKCS12",
            "-keystore", file.path, "-storepass", String(password), "-keypass", String(password))
            .redirectErrorStream(true).start()
        check(process.waitFor() == 0) { process.inputStream.bufferedReader().readText() }
        val keyStore = KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, password) } }
        file.delete()
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password) }
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keyStore) }
        return SSLContext.getInstance("TLS").apply { init(keys.keyManagers, trust.trustManagers, null) }
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val params = exchange.requestBody.bufferedReader().readText().split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=").decode() to it.substringAfter("=").decode() }
        val (code, body) = synchronized(this) {
            when {
                path == "/settings" -> 200 to remoteConfiguration.toString()
                path == "/assets/hashes.json" -> 200 to hashes().toString()
                path.startsWith("/assets/Localizations/") -> 200 to JSONObject(texts as Map<*, *>).toString()
                path.startsWith("/assets/") -> 200 to "placeholder"
                else -> {
                    val me = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
                        ?.let { token -> players.keys.firstOrNull { token(it) == token } }
                    when {
                        me == null -> 401 to "{}"
                        failures.containsKey(path) -> 200 to envelope(null, failures.remove(path))
                        else -> 200 to api(path, me, params)
                    }
                }
            }
        }
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun String.decode() = URLDecoder.decode(this, "UTF-8")

    private fun envelope(data: JSONObject?, error: String? = null, warnings: List<String> = emptyList()) =
        JSONObject().put("ok", error == null).put("error", error).put("data", data ?: JSONObject())
            .put("warnings", JSONArray(warnings)).toString()

    private fun api(path: String, me: String, p: Map<String, String>): String {
        val player = players.getValue(me)
        fun scids(key: String) = p[key]?.let { JSONArray(it) }?.let { a -> (0 until a.length()).map { a.getString(it) } } ?: emptyList()
        return when (path) {
            "/api/account/info.get" -> envelope(JSONObject().put("availableSystems", systemsJson())
                .put("connectedSystems", JSONArray(player.games.keys.map { JSONObject().put("system", it) })))
            "/api/account/settings.get" -> envelope(settingsJson(player))
            "/api/account/settings.set" -> {
                player.marketing = p["accept_marketing"] == "true"
                player.consents.keys.forEach { player.consents[it] = player.marketing }
                envelope(settingsJson(player))
            }
            "/api/account/settings.setConsent" -> {
                val scope = p.getValue("marketing_scope")
                if (scope !in player.consents) return envelope(null, "unknown_scope")
                player.consents[scope] = p["marketing_scope_consent"] == "true"
                envelope(scopeJson(scope, player.consents.getValue(scope)))
            }
            "/api/event/v1/notification.ack" -> {
                acknowledged.add(p.getValue("event") to p.getValue("token"))
                envelope(JSONObject())
            }
            "/api/social/v1/profile.get" -> envelope(ownProfileJson(player))
            "/api/social/v1/profile.validate" -> {
                val name = p["name"].orEmpty().trim()
                if (name.length < 2) envelope(null, "profile_name_too_short") else envelope(JSONObject().put("profileName", name))
            }
            "/api/social/v1/profile.set" -> {
                p["name"]?.let { player.name = it }
                p["avatarImage"]?.let { player.avatarImage = it }
                envelope(ownProfileJson(player))
            }
            "/api/social/v2/friends.list" -> envelope(JSONObject().put("friends", JSONArray(
                players.keys.filter { it != me && relationship(me, it).getString("status") != "STRANGER" }
                    .map { friendJson(me, players.getValue(it)) } +
                    inGameRequests.filter { it.first == me }.map { (_, account) ->
                        JSONObject().put("appAccount", account.second).put("app", account.first)
                            .put("relationship", JSONObject().put("status", "REQUEST_SENT").put("timestamp", 0L))
                    })))
            "/api/social/v2/friends.createRequest" -> {
                val scidResults = JSONObject()
                scids("scids").forEach { scid ->
                    scidResults.put(scid, when {
                        scid !in players -> JSONObject().put("ok", false).put("error", "user_not_found")
                        requests.containsKey(scid to me) -> JSONObject().put("ok", true).also { accept(me, scid) }
                        else -> JSONObject().put("ok", true).also { requests[me to scid] = System.currentTimeMillis() }
                    })
                }
                val accountResults = JSONObject()
                scids("appAccounts").forEach { playerId ->
                    inGameRequests.add(me to ((p["app"] ?: "magic-prod") to playerId))
                    accountResults.put(playerId, JSONObject().put("ok", true))
                }
                envelope(JSONObject().put("scids", scidResults).put("appAccounts", accountResults))
            }
            "/api/social/v1/friends.acceptRequest" -> {
                val results = JSONObject()
                scids("scids").forEach { scid ->
                    results.put(scid, if (requests.containsKey(scid to me)) {
                        accept(me, scid)
                        JSONObject().put("ok", true).put("data", publicProfileJson(me, players.getValue(scid)))
                    } else JSONObject().put("ok", false).put("error", "no_request"))
                }
                envelope(results)
            }
            "/api/social/v1/friends.rejectRequest" ->
                if (requests.remove(p.getValue("scid") to me) != null) envelope(JSONObject()) else envelope(null, "no_request")
            "/api/social/v2/friends.cancelRequest" ->
                if (p["appAccount"] != null) {
                    inGameRequests.remove(me to (p.getValue("app") to p.getValue("appAccount")))
                    envelope(JSONObject())
                } else if (requests.remove(me to p["scid"]) != null) envelope(JSONObject()) else envelope(null, "no_request")
            "/api/social/v1/profiles.list" -> {
                val found = scids("scids").mapNotNull { players[it] }
                when (p["format"]) {
                    "FULL" -> envelope(JSONObject().put("data", JSONArray(found.map { publicProfileJson(me, it) }))
                        .put("items", JSONArray(found.map { publicProfileJson(me, it) })))
                    "SYSTEM_PROGRESS" -> envelope(JSONObject().put("profiles", JSONArray(found.map { accountProfileJson(it) })))
                    else -> envelope(JSONObject().put("profiles", JSONArray(found.map { publicProfileJson(me, it) })))
                }
            }
            "/api/social/v1/ingame.invitetoplay" -> {
                scids("scids").forEach { invitesToPlay.add(me to it) }
                envelope(JSONObject())
            }
            "/api/inventory/v1/items.list" -> envelope(JSONObject().put("items", JSONArray(items.values.filter { it.owner == me }.map(::itemJson))))
            "/api/inventory/v1/items.donate" -> {
                val receiver = p.getValue("scid")
                val item = items.values.firstOrNull { it.owner == me && it.game == p["application"] && it.status.getString("status") == "AVAILABLE" }
                    ?: return envelope(null, "not_enough_items")
                item.status = JSONObject().put("status", "DONATE_PENDING").put("receiverAccountId", receiver)
                val gift = addItem(receiver, item.game, JSONObject().put("status", "RECEIVE_PENDING").put("donatorAccountId", me)
                    .put("donatorProfileName", player.name).put("donatorProfileAvatarImage", player.avatarImage)
                    .put("timestamp", System.currentTimeMillis()))
                gift.status.put("sourceItemId", item.id)
                envelope(JSONObject().put("item", itemJson(item)))
            }
            "/api/inventory/v1/items.accept" -> {
                val item = items[p["itemId"]]?.takeIf { it.owner == me && it.status.getString("status") == "RECEIVE_PENDING" }
                    ?: return envelope(null, "item_not_found")
                items.remove(item.status.optString("sourceItemId"))
                item.status = JSONObject().put("status", "RECEIVE_COMPLETE")
                envelope(JSONObject().put("item", itemJson(item)))
            }
            "/api/inventory/v1/items.reject" -> {
                val item = items[p["itemId"]]?.takeIf { it.owner == me && it.status.getString("status") == "RECEIVE_PENDING" }
                    ?: return envelope(null, "item_not_found")
                items.remove(item.id)
                items[item.status.optString("sourceItemId")]?.status = JSONObject().put("status", "AVAILABLE")
                envelope(JSONObject())
            }
            else -> envelope(null, "unknown_method")
        }
    }

    private fun accept(me: String, scid: String) {
        requests.remove(scid to me)
        requests.remove(me to scid)
        befriend(me, scid)
    }

    private fun relationship(me: String, other: String): JSONObject = when {
        setOf(me, other) in friendships -> JSONObject().put("status", "FRIEND").put("timestamp", 0L)
        requests.containsKey(me to other) -> JSONObject().put("status", "REQUEST_SENT").put("timestamp", requests.getValue(me to other))
        requests.containsKey(other to me) -> JSONObject().put("status", "REQUEST_RECEIVED").put("timestamp", requests.getValue(other to me))
        else -> JSONObject().put("status", "STRANGER")
    }

    private fun systemsJson() = JSONArray(systems.map { system ->
        JSONObject().put("system", system).put("deeplink", "$system://open").put("seasonPassDeeplink", "$system://pass")
            .put("appStoreLinks", JSONObject().put("android", "https://play.example/$system"))
    })

    private fun connectedJson(player: Player) = JSONArray(player.games.map { (system, score) ->
        JSONObject().put("system", system).put("username", player.name).put("score", score).put("seasonPassActive", false)
            .put("progress", JSONArray())
    })

    private fun ownProfileJson(player: Player) = JSONObject().put("scid", player.scid)
        .put("name", JSONObject().put("name", player.name).put("changeAllowed", 0L))
        .put("avatarImage", JSONObject().put("image", player.avatarImage).put("changeAllowed", 0L))
        .put("qrCodeURL", "$url/assets/qr/${player.scid}.png").put("universalLink", "https://link.example/p/${player.scid}")
        .put("forcedOfflineStatus", false).put("blockIncomingFriendRequests", false)
        .put("availableSystems", systemsJson()).put("connectedSystems", connectedJson(player))

    private fun publicProfileJson(me: String, player: Player) = JSONObject().put("scid", player.scid)
        .put("name", player.name).put("avatarImage", player.avatarImage)
        .put("qrCodeURL", "$url/assets/qr/${player.scid}.png").put("universalLink", "https://link.example/p/${player.scid}")
        .put("relationship", relationship(me, player.scid))
        .put("availableSystems", systemsJson()).put("connectedSystems", connectedJson(player))

    private fun accountProfileJson(player: Player) = JSONObject().put("scid", player.scid).put("name", player.name)
        .put("avatarImage", player.avatarImage).put("connectedSystem", connectedJson(player).optJSONObject(0))

    private fun friendJson(me: String, player: Player) = JSONObject().put("scid", player.scid).put("name", player.name)
        .put("avatarImage", player.avatarImage).put("relationship", relationship(me, player.scid))
        .put("mutualFriends", friendships.count { me in it && setOf(player.scid, (it - me).first()) in friendships })
        .put("connectedSystems", JSONArray(player.games.keys.toList()))

    private fun itemJson(item: Item) = JSONObject().put("id", item.id).put("productId", item.productId)
        .put("type", "SEASON_PASS").put("applications", JSONArray(listOf(item.game))).put("status", item.status)

    private fun settingsJson(player: Player) = JSONObject().put("email_marketing_permission", player.marketing)
        .put("marketing_scope_consents", JSONArray(player.consents.map { (scope, value) -> scopeJson(scope, value) }))

    private fun scopeJson(scope: String, value: Boolean) = JSONObject().put("scope_id", scope)
        .put("scope_localized_name", scope.replaceFirstChar { it.uppercase() }).put("scope_consent", value)

    private fun hashes() = JSONObject().put("RemoteAssets", JSONObject()
        .put("Localizations", JSONObject().put("en", JSONObject().put("texts.json", texts.hashCode().toString()))))
}
