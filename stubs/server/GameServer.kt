/*
 * A plain stand-in of the game's server, for the tests and the start runner (StartApp): it runs
 * on this machine only (127.0.0.1, a free port) on okhttp's MockWebServer and answers the app's
 * requests from plain in-memory state that the requests change. It is not the real server.
 *
 * Plug-in API (each area keeps its routes and state in its own file of package `stub`):
 *
 *     object MoneyRoutes : Area {
 *         class State { val orders = mutableListOf<String>() }    // the area's own state
 *         override fun install(server: GameServer) {
 *             server.post("/userInfo/getSF1AccountBalance.sf1") { call ->
 *                 val user = call.user()                          // the signed-in user, else Failure(401)
 *                 val mine = call.server.area { State() }         // one per server, made on first use
 *                 if (user.balance < 0) throw Failure(3022, "…")  // answers {code, message, success:false}
 *                 AccountBalance(ibalancetotal = user.balance)    // any value: becomes the envelope's data
 *             }
 *             server.get("/x/ySF1Z.sf1") { call -> call.query("versionCode") }
 *         }
 *     }
 *
 * Every `object` of package stub that implements [Area] is installed when a GameServer is made.
 * A call gives its multipart parts decoded (`call.part("ic")`: the app's Gson converter sends each
 * part as JSON, so "abc" arrives as abc), `call.decoded(name)` for the Base64 (Encoder) fields,
 * `call.file(name)` for a file part, `call.header(name)`, `call.query(name)` and the user the
 * session headers name (`call.user()`, `call.userOrNull`). State: [users], [newUser], [findUser],
 * [smsCodes], [checkSms], `User.balance` and the settings [cashMode] (review state and new
 * users' player type), [appConfig], [update]. [push] sends a text to a user's open WebSocket
 * (ws://…/websocket/fillSuccess/<userId>); [calls] lists what reached a path; [failNext] makes a
 * path answer HTTP 500 a number of times.
 * In a test: `@get:Rule val rule = ServerRule()` (src/test/java/stub/ServerRule.kt) runs a fresh
 * server per test and points the app at it (`rule.server`); `waitFor { … }` runs the main looper
 * until a condition holds, `nextScreen()` opens the screen the app started.
 */
package stub

import com.google.gson.Gson
import com.google.gson.JsonParser
import java.net.InetAddress
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/** A part of the stand-in: it registers its routes (and may keep its own state) */
interface Area {
    fun install(server: GameServer)
}

/** Thrown by a route: the answer is a failure with this code and message */
class Failure(val code: Int, message: String) : Exception(message)

/** A player account of the stand-in */
class User(val userId: String, var accessToken: String, val cookieKey: String, var playerType: Int) {
    var registerType = 3
    var userType = 0
    var mobile: String? = null
    var password: String? = null
    var googleUid: String? = null
    var email: String? = null
    var nickname = "Player$userId"
    var avatar = ""
    var inviteCode: String? = null
    var balance = 0.0
    var language: String? = null
}

/** One request as a route sees it */
class Call(val server: GameServer, val request: RecordedRequest) {
    val path: String = request.requestUrl?.encodedPath ?: ""
    val headers: Headers = request.headers
    val parts = mutableMapOf<String, String>()
    val files = mutableMapOf<String, ByteArray>()

    init {
        val boundary = request.getHeader("Content-Type")?.toMediaTypeOrNull()?.parameter("boundary")
        if (boundary != null) MultipartReader(request.body.clone(), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"] ?: ""
                val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: continue
                if ("filename=" in disposition) {
                    files[name] = part.body.readByteArray()
                } else {
                    val text = part.body.readUtf8()
                    parts[name] = runCatching { JsonParser.parseString(text) }.getOrNull()
                        ?.takeIf { it.isJsonPrimitive }?.asString ?: text
                }
            }
        }
    }

    fun part(name: String): String? = parts[name]

    /** A part the app sent through Encoder.encode (Base64), decoded */
    fun decoded(name: String): String? = parts[name]?.takeIf { it.isNotEmpty() }
        ?.let { runCatching { String(Base64.getDecoder().decode(it)) }.getOrNull() }

    fun file(name: String): ByteArray? = files[name]

    fun header(name: String): String? = headers[name]

    fun query(name: String): String? = request.requestUrl?.queryParameter(name)

    /** The user whose session the request carries (headers uId and accessToken), if it is valid */
    val userOrNull: User?
        get() = server.users[header("uId")]?.takeIf { it.accessToken == header("accessToken") }

    fun user(): User = userOrNull ?: throw Failure(401, "Please sign in")
}

class GameServer {
    private val server = MockWebServer()
    private val gson = Gson()
    private val routes = ConcurrentHashMap<String, (Call) -> Any?>()
    private val failures = ConcurrentHashMap<String, Int>()
    private val areas = ConcurrentHashMap<Class<*>, Any>()
    private val sockets = ConcurrentHashMap<String, WebSocket>()
    private val received = CopyOnWriteArrayList<Call>()
    private var lastId = 10000

    val users = ConcurrentHashMap<String, User>()

    /** The SMS codes issued, by mobile number */
    val smsCodes = ConcurrentHashMap<String, String>()

    /** True: cash mode (review state 0, new players of type 0); false: coin/audit mode (1 and 5) */
    var cashMode = true

    /** The review state the app is told */
    val reviewState: Int get() = if (cashMode) 0 else 1

    /** The app config served (fields as unnamed.AppConfig names them) */
    val appConfig = mutableMapOf<String, Any?>(
        "fill_min_money" to 100, "fill_max_money" to 50000,
        "withdraw_min_money" to 100, "withdraw_nofill_min_money" to 50, "withdraw_max_money" to 20000,
        "withdraw_rate_fee" to 0.02, "withdraw_rate_fee_1" to 0.05,
        "withdraw_list_no_filled" to listOf(50, 100, 200), "withdraw_list_have_filled" to listOf(100, 500, 1000),
        "show_invite_top" to 1, "login_types" to listOf(1, 2, 3),
        "payment_wallet_types" to listOf(mapOf("state" to 0, "walletType" to "upi")),
        "withdraw_wallet_types" to listOf(mapOf("state" to 0, "walletType" to "upi")),
    )

    /** The update offered (fields as unnamed.ForceUpdateInfo names them); null offers none */
    var update: Map<String, Any?>? = null

    val baseUrl: String get() = "http://127.0.0.1:${server.port}"
    val wsUrl: String get() = "ws://127.0.0.1:${server.port}"
    val domainConfigUrl: String get() = "$baseUrl/domain/addresses.json"

    init {
        get("/domain/addresses.json") {
            mapOf("apiUrl" to baseUrl, "domainUrl" to baseUrl, "fileUrl" to baseUrl, "h5Url" to baseUrl, "apiWsUrl" to wsUrl)
        }
        val dir = java.io.File(GameServer::class.java.getResource("GameServer.class")!!.toURI()).parentFile
        dir.list()!!.filter { it.endsWith(".class") && '$' !in it }.sorted().forEach { name ->
            val type = Class.forName("stub." + name.removeSuffix(".class"), false, GameServer::class.java.classLoader)
            if (Area::class.java.isAssignableFrom(type) && !type.isInterface) {
                (type.getField("INSTANCE").get(null) as Area).install(this)
            }
        }
    }

    fun get(path: String, route: (Call) -> Any?) = routes.put("GET $path", route)

    fun post(path: String, route: (Call) -> Any?) = routes.put("POST $path", route)

    /** The state object of type T kept for an area, made by [create] on first use */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> area(type: Class<T>, create: () -> T): T = areas.getOrPut(type, create) as T

    inline fun <reified T : Any> area(noinline create: () -> T): T = area(T::class.java, create)

    fun newUser(playerType: Int = if (cashMode) 0 else 5): User = synchronized(this) {
        val id = (++lastId).toString()
        User(id, "token-$id-${System.nanoTime()}", "ck-$id", playerType).also { users[id] = it }
    }

    fun findUser(match: (User) -> Boolean): User? = users.values.firstOrNull(match)

    /** Fails unless [code] is the last SMS code issued to [mobile]; a code is good once */
    fun checkSms(mobile: String?, code: String?) {
        if (code.isNullOrEmpty() || mobile == null || !smsCodes.remove(mobile, code)) throw Failure(2015, "Wrong verification code")
    }

    /** Sends [text] to the user's open WebSocket; false when none is open */
    fun push(userId: String, text: String): Boolean = sockets[userId]?.send(text) ?: false

    fun calls(path: String): List<Call> = received.filter { it.path == path }

    fun failNext(path: String, times: Int = 1) {
        failures[path] = times
    }

    fun start(): GameServer = apply {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    fun stop() = server.shutdown()

    private fun answer(request: RecordedRequest): MockResponse {
        val call = Call(this, request)
        if (call.path.startsWith("/websocket/fillSuccess/")) {
            val userId = call.path.substringAfterLast('/')
            return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    sockets[userId] = webSocket
                }

                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    sockets.remove(userId, webSocket)
                    webSocket.close(code, null)
                }

                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    sockets.remove(userId, webSocket)
                }
            })
        }
        received += call
        val left = failures[call.path] ?: 0
        if (left > 0) {
            failures[call.path] = left - 1
            return MockResponse().setResponseCode(500)
        }
        val route = routes["${request.method} ${call.path}"]
            ?: return envelope(404, "No such endpoint: ${request.method} ${call.path}", null).setResponseCode(404)
                .also { System.err.println("Stand-in server: no route for ${request.method} ${call.path}") }
        return try {
            envelope(200, "success", synchronized(this) { route(call) })
        } catch (failure: Failure) {
            envelope(failure.code, failure.message, null)
        }
    }

    private fun envelope(code: Int, message: String?, data: Any?) = MockResponse()
        .setHeader("Content-Type", "application/json")
        .setBody(gson.toJson(mapOf("code" to code, "message" to message, "success" to (code == 200), "data" to data)))
}
