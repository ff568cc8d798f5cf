// STAND-IN: a small in-memory replacement for the ID web API (account, social, inventory, event,
// settings and assets), which cannot be reached from here. It serves HTTPS on this machine with a
// self-signed certificate for localhost, keeps its players, friendships, requests and items in
// memory, and computes every answer from that state and the request. Tests and the example start it.
package com.sellerex.id.stubs

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.atomic.AtomicInteger
import kotlin.random.Random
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
        /** Each connected game with the player's level in it, answered as its score and its progress tag. */
        val games: MutableMap<String, Int> = mutableMapOf(),
        var marketing: Boolean = false,
        val consents: MutableMap<String, Boolean> = mutableMapOf("news" to false, "offers" to false),
        /** The game the player is playing now (their presence), or null while offline; a test sets it. */
        var playing: String? = null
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
    val texts = englishTexts(systems).toMutableMap()
    /** Images of the assets, by name: each a PNG in one colour, made when first served. */
    val imageNames = mutableListOf("portraits.png", "unknown_user.png", "AccountIconBig.png", "id_logo_black.png",
        "id_logo_big.png", "add_friends_deco.png", "icon_mute.png", "tab_icon_id.png", "tab_icon_gear.png") +
        systems.flatMap { listOf("AppIcon_$it.png", "pass_$it.png") } +
        systems.flatMap { listOf("gp_head_bg_$it.png", "gp_head_logo_$it.png", "score_icon_$it.png") }
    /** The games' account tokens (the game's own sign-in), each naming its player's ID. */
    val gameAccounts = mutableMapOf<String, String>()
    /** Sign-in: the email or phone of each account, the codes sent to them, registrations pending. */
    val contacts = mutableMapOf<String, String>()
    val sentCodes = mutableMapOf<String, String>()
    private val pendingRegistrations = mutableMapOf<String, Boolean>()
    /** Set by a test to make the next call to this path answer ok false with this error. */
    val failures = mutableMapOf<String, String>()
    private val nextId = AtomicInteger(1)

    private lateinit var server: HttpsServer
    lateinit var sslContext: SSLContext
        private set
    val url: String get() = "https://localhost:${server.address.port}"

    /** An unsigned JWT whose payload names the player's ID in its scid claim. */
    fun token(scid: String) = "e30." + Base64.getUrlEncoder().withoutPadding()
        .encodeToString(JSONObject().put("scid", scid).toString().toByteArray()) + ".stub"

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
                path.startsWith("/assets/Localizations/") -> return send(exchange, 200, textsJson())
                path.startsWith("/assets/Android/") -> return send(exchange, 200, image(path.substringAfterLast('/')))
                path.startsWith("/assets/qr/") -> qrCode(path.substringAfterLast('/').removeSuffix(".png"))?.let { return send(exchange, 200, it) } ?: (404 to "{}")
                else -> {
                    val me = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
                        ?.let { token -> gameAccounts[token] ?: players.keys.firstOrNull { token(it) == token } }
                    when {
                        path.startsWith("/api/account/login.") || path.startsWith("/api/account/register.") -> 200 to signIn(path, params)
                        me == null -> 401 to "{}"
                        failures.containsKey(path) -> 200 to envelope(null, failures.remove(path))
                        else -> 200 to api(path, me, params)
                    }
                }
            }
        }
        send(exchange, code, body.toByteArray())
    }

    private fun send(exchange: HttpExchange, code: Int, bytes: ByteArray) {
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun textsJson() = JSONObject(texts as Map<*, *>).toString().toByteArray()

    /** A PNG in one colour taken from the name; the portraits atlas is 10 cells of 90 px wide. */
    private fun image(name: String): ByteArray {
        val image = BufferedImage(if (name == "portraits.png") 900 else 64, if (name == "portraits.png") 180 else 64, BufferedImage.TYPE_INT_ARGB)
        val graphics = image.createGraphics()
        graphics.color = Color(name.hashCode() or 0xFF404040.toInt(), true)
        graphics.fillRect(0, 0, image.width, image.height)
        graphics.dispose()
        return png(image)
    }

    /** A PNG of the QR code of the player's universal link, made with zxing; null for no such player. */
    private fun qrCode(scid: String): ByteArray? {
        if (scid !in players) return null
        val matrix = QRCodeWriter().encode(universalLink(scid), BarcodeFormat.QR_CODE, 256, 256)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        return png(image)
    }

    private fun png(image: BufferedImage) = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()

    private fun universalLink(scid: String) = "https://link.example/p/$scid"

    /** What the player is playing, as the friends list and profiles carry it; null while offline. */
    private fun presenceJson(player: Player) = player.playing?.let { JSONObject().put("system", it).put("username", player.name) }

    private fun md5(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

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
            "/api/account/game.get" -> envelope(gameAccount(player, p["bind_token"]))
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
                        scid == me -> JSONObject().put("ok", false).put("error", "friend_request_to_self")
                        requests.containsKey(scid to me) -> JSONObject().put("ok", true).also { accept(me, scid) }
                        else -> JSONObject().put("ok", true).also { requests[me to scid] = System.currentTimeMillis(); notifyRequest(me, scid) }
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
                    results.put(scid, if (scid == me) JSONObject().put("ok", false).put("error", "friend_request_to_self")
                    else if (requests.containsKey(scid to me)) {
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
                scids("scids").forEach { invitesToPlay.add(me to it); notifyInvite(me, it) }
                envelope(JSONObject())
            }
            "/api/inventory/v1/items.list" -> envelope(JSONObject().put("items", JSONArray(items.values.filter { it.owner == me }.map(::itemJson))))
            "/api/inventory/v1/items.donate" -> {
                val receiver = p.getValue("scid")
                val item = items.values.firstOrNull { it.owner == me && it.game == p["application"] && it.status.getString("status") == "AVAILABLE" }
                    ?: return envelope(null, "not_enough_items")
                // Both copies stay in memory until the receiver answers: items.accept deletes the
                // source item, and items.reject deletes the gift and makes the source AVAILABLE
                // again.
                item.status = JSONObject().put("status", "DONATE_PENDING").put("receiverAccountId", receiver)
                val gift = addItem(receiver, item.game, JSONObject().put("status", "RECEIVE_PENDING").put("donatorAccountId", me)
                    .put("donatorProfileName", player.name).put("donatorProfileAvatarImage", player.avatarImage)
                    .put("timestamp", System.currentTimeMillis()))
                gift.status.put("sourceItemId", item.id)
                notifyDonation(gift)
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
            "/api/inventory/v1/items.claim" -> {
                val item = items[p["itemId"]]?.takeIf { it.owner == me && it.status.getString("status") == "AVAILABLE" }
                    ?: return envelope(null, "item_not_found")
                item.status = JSONObject().put("status", "CLAIM_IN_PROGRESS").put("claimToken", "claim-${item.id}")
                envelope(JSONObject().put("item", itemJson(item)))
            }
            "/api/inventory/v1/items.completeClaim" -> {
                val item = items.values.firstOrNull { it.owner == me && it.status.optString("claimToken") == p["claimToken"] }
                    ?: return envelope(null, "item_not_found")
                items.remove(item.id)
                envelope(JSONObject())
            }
            "/push" -> envelope(JSONObject().put("notifications", JSONArray(notifications.remove(me).orEmpty())))
            "/api/social/v1/profile.avatarImage" -> envelope(JSONObject().put("image", avatarPng(player,
                p["maxWidth"]?.toIntOrNull() ?: 64, p["maxHeight"]?.toIntOrNull() ?: 64)))
            else -> envelope(null, "unknown_method")
        }
    }

    /** The avatar as a PNG in one colour taken from its name, Base64 as the JSON carries it. */
    private fun avatarPng(player: Player, width: Int, height: Int): String {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = Color((player.avatarImage ?: "").hashCode() or 0x404040)
        graphics.fillRect(0, 0, width, height)
        graphics.dispose()
        return Base64.getEncoder().encodeToString(png(image))
    }

    private fun signIn(path: String, p: Map<String, String>): String {
        val contact = p["email"] ?: p["phone"] ?: return envelope(null, "missing_contact")
        val account = contacts.entries.firstOrNull { it.value == contact }?.key
        fun codeOk() = p["pin"] != null && sentCodes[contact] == p["pin"]
        return when (path) {
            "/api/account/login.send", "/api/account/register.send" -> {
                if (path.endsWith("login.send") && account == null) return envelope(null, "account_not_found")
                if (path.endsWith("register.send")) pendingRegistrations[contact] = p["accept_marketing"] == "true"
                // The code is only kept in sentCodes, where a test can read it; unlike the real
                // sign-in service, nothing is delivered to the email or phone.
                sentCodes[contact] = Random.nextInt(100000, 1000000).toString()
                envelope(JSONObject())
            }
            "/api/account/login.validate" -> if (!codeOk() || account == null) envelope(null, "invalid_pin") else
                envelope(JSONObject().put("isBound", players.getValue(account).games.isNotEmpty()))
            "/api/account/login.confirm" -> if (!codeOk() || account == null) envelope(null, "invalid_pin") else {
                sentCodes.remove(contact)
                envelope(JSONObject().put("scidToken", token(account)))
            }
            "/api/account/register.confirm" -> if (!codeOk() || contact !in pendingRegistrations) envelope(null, "invalid_pin") else {
                sentCodes.remove(contact)
                val player = addPlayer("scid${nextId.getAndIncrement()}", null)
                player.marketing = pendingRegistrations.remove(contact) == true
                contacts[player.scid] = contact
                envelope(JSONObject().put("scidToken", token(player.scid)).put("bindToken", "bind-${player.scid}"))
            }
            else -> envelope(null, "unknown_method")
        }
    }

    /** The game account of an ID, signed for the game (the signature is a plain digest here). */
    private fun gameAccount(player: Player, bindToken: String?): JSONObject {
        val accountData = JSONObject().put("scid", player.scid).put("playerId", "player-${player.scid}").toString()
        val signature = MessageDigest.getInstance("SHA-256").digest(accountData.toByteArray()).joinToString("") { "%02x".format(it) }
        return JSONObject().put("accountData", accountData).put("signature", signature)
            .put("message", if (bindToken == null) "login" else "bind").put("isAdult", true)
            .put("playerId", "player-${player.scid}").put("nickname", player.name ?: "")
    }

    private fun accept(me: String, scid: String) {
        requests.remove(scid to me)
        requests.remove(me to scid)
        befriend(me, scid)
        notifyAccepted(me, scid)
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

    private fun connectedJson(player: Player) = JSONArray(player.games.map { (system, level) ->
        JSONObject().put("system", system).put("username", player.name).put("score", level).put("seasonPassActive", false)
            .put("progress", JSONArray(listOf("$level")))
    })

    private fun ownProfileJson(player: Player) = JSONObject().put("scid", player.scid)
        // A name once chosen may be changed again only after 30 days.
        .put("name", JSONObject().put("name", player.name).put("changeAllowed", if (player.name == null) 0L else System.currentTimeMillis() + 30L * 86_400_000))
        .put("avatarImage", JSONObject().put("image", player.avatarImage).put("changeAllowed", 0L))
        .put("qrCodeURL", "$url/assets/qr/${player.scid}.png").put("universalLink", universalLink(player.scid))
        .put("forcedOfflineStatus", false).put("blockIncomingFriendRequests", false)
        .put("availableSystems", systemsJson()).put("connectedSystems", connectedJson(player))

    private fun publicProfileJson(me: String, player: Player) = JSONObject().put("scid", player.scid)
        .put("name", player.name).put("avatarImage", player.avatarImage)
        .put("qrCodeURL", "$url/assets/qr/${player.scid}.png").put("universalLink", universalLink(player.scid))
        .put("relationship", relationship(me, player.scid)).put("presence", presenceJson(player))
        .put("availableSystems", systemsJson()).put("connectedSystems", connectedJson(player))

    private fun accountProfileJson(player: Player) = JSONObject().put("scid", player.scid).put("name", player.name)
        .put("avatarImage", player.avatarImage).put("connectedSystem", connectedJson(player).optJSONObject(0))

    private fun friendJson(me: String, player: Player) = JSONObject().put("scid", player.scid).put("name", player.name)
        .put("avatarImage", player.avatarImage).put("relationship", relationship(me, player.scid))
        .put("mutualFriends", friendships.count { me in it && setOf(player.scid, (it - me).first()) in friendships })
        .put("connectedSystems", JSONArray(player.games.keys.toList())).put("presence", presenceJson(player))

    private fun itemJson(item: Item) = JSONObject().put("id", item.id).put("productId", item.productId)
        .put("type", "SEASON_PASS").put("applications", JSONArray(listOf(item.game))).put("status", item.status)

    private fun settingsJson(player: Player) = JSONObject().put("email_marketing_permission", player.marketing)
        .put("marketing_scope_consents", JSONArray(player.consents.map { (scope, value) -> scopeJson(scope, value) }))

    private fun scopeJson(scope: String, value: Boolean) = JSONObject().put("scope_id", scope)
        .put("scope_localized_name", scope.replaceFirstChar { it.uppercase() }).put("scope_consent", value)

    // region Notifications: a call that changes another player's state makes that player's
    // notification, kept for them until their game fetches it from /push (its push channel).

    /** The notifications kept for each player, as the SDK's IdNotification.fromJson reads them. */
    val notifications = mutableMapOf<String, MutableList<JSONObject>>()

    /** Another player's client: calls the API as [scid]. */
    fun call(scid: String, path: String, params: Map<String, String>) = synchronized(this) { api(path, scid, params) }

    private fun notify(scid: String, type: String, data: JSONObject) {
        val now = System.currentTimeMillis()
        notifications.getOrPut(scid) { mutableListOf() }.add(JSONObject().put("type", type).put("issuedAt", now)
            .put("expiration", now + 86_400_000).put("notBefore", now).put("data", data))
    }

    /** The request's sender, with the avatar the SDK keeps for a received request as its link. */
    private fun notifyRequest(from: String, to: String) = notify(to, "FriendRequestCreated",
        JSONObject().put("scid", from).put("name", players.getValue(from).name).put("link", players.getValue(from).avatarImage))

    /** The sender of the request [by] accepted learns of their new friend. */
    private fun notifyAccepted(by: String, sender: String) = notify(sender, "FriendNotification",
        JSONObject().put("scid", by).put("name", players.getValue(by).name).put("avatarImage", players.getValue(by).avatarImage))

    private fun notifyDonation(gift: Item) = notify(gift.owner, "DonationReceived", itemJson(gift).put("token", "donation-${gift.id}"))

    /** An invite to the first game the inviter plays. */
    private fun notifyInvite(from: String, to: String) {
        val game = players.getValue(from).games.keys.firstOrNull() ?: systems.first()
        notify(to, "InviteToPlay", JSONObject().put("scid", from).put("name", players.getValue(from).name).put("game", game)
            .put("link", "$game://open"))
    }

    // endregion

    /** Every asset with the MD5 of what is served for it, for each screen density. */
    private fun hashes(): JSONObject {
        val images = JSONObject().also { json -> imageNames.forEach { json.put(it, md5(image(it))) } }
        val android = JSONObject()
        listOf("ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi").forEach { android.put(it, images) }
        return JSONObject().put("RemoteAssets", JSONObject().put("Android", android)
            .put("Localizations", JSONObject().put("en", JSONObject().put("texts.json", md5(textsJson())))))
    }
}
