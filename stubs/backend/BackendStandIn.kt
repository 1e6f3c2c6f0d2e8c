// Stand-in for the app's backend, which is not here: the REST API of ApiService.kt and the WebSocket
// that hands a phone the messages to send. It keeps everything in memory and computes each answer
// from the requests it got. Payments (PayPal capture, QR Ph check) are billing: unpaid unless a
// test's own call, markOrderPaid or markReferencePaid, says otherwise.
// Run: see README (arguments: port, app version). Tests start it in-process with start(port).
package stubs.backend

import com.google.gson.Gson
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.logging.Level
import java.util.logging.Logger
import javax.imageio.ImageIO
import okhttp3.HttpUrl
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class BackendStandIn : Dispatcher() {
    class User(val id: String, var apiKey: String, var credits: Int) {
        var email: String? = null
        var password: String? = null
    }
    class Order(val value: Int, val credits: Int) {
        var paid = false
        var captured = false
    }
    class Pack(val credit_charge: Int, val cost: Int, val currency_code: String, val qr_ph_image_url: String, val cost_php: String)

    private val gson = Gson()
    private val server = MockWebServer()
    private val users = mutableMapOf<String, User>()
    private val orders = mutableMapOf<String, Order>()
    private val paidReferences = mutableSetOf<String>()
    private val usedReferences = mutableSetOf<String>()
    private val phones = mutableMapOf<String, WebSocket>()
    var version = "1.1"
    private val startingCredits = 10

    fun start(port: Int) {
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        server.dispatcher = this
        server.start(port)
    }

    fun stop() = server.shutdown()

    @Synchronized fun markOrderPaid(orderId: String) { orders.getValue(orderId).paid = true }

    @Synchronized fun markReferencePaid(referenceNo: String) { paidReferences.add(referenceNo) }

    @Synchronized fun user(userId: String): User? = users[userId]

    @Synchronized fun orderIds() = orders.keys.toList()

    @Synchronized fun isPhoneConnected(userId: String) = phones.containsKey(userId)

    private fun packs() = listOf(
        Pack(100, 2, "USD", server.url("/qr/100.png").toString(), "112.00"),
        Pack(1000, 15, "USD", server.url("/qr/1000.png").toString(), "840.00"),
    )

    @Synchronized override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl
        val text = if (request.bodySize > 0) request.body.readUtf8() else ""
        val form = request.getHeader("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true
        val body = if (text.isEmpty() || form) emptyMap<String, Any>() else gson.fromJson(text, Map::class.java)
        fun query(name: String) = url.queryParameter(name) ?: ""
        fun field(name: String) = (if (form) HttpUrl.parse("http://form/?$text")?.queryParameter(name) else body[name]?.toString()) ?: ""
        fun account(user: User) = json(mapOf("success" to "true", "user_id" to user.id, "sms_api_key" to user.apiKey, "credits" to user.credits.toString()))
        return when ("${request.method} ${url.encodedPath()}") {
            "GET /user/retrieve_mobile_account" -> {
                val user = users[query("userId")] ?: newUser()
                json(mapOf("androidId" to query("androidId"), "userId" to user.id, "smsApiKey" to user.apiKey, "credits" to user.credits.toString()))
            }
            "POST /user/create_mobile_account" -> {
                val email = field("email")
                if (users.values.any { it.email == email }) return error(409, "The email $email is already registered.")
                val user = users[field("userId")] ?: newUser()
                user.email = email
                user.password = field("password")
                account(user)
            }
            "POST /user/login_mobile_account" -> {
                val user = users.values.firstOrNull { it.email == field("email") && it.password == field("password") }
                    ?: return error(401, "Wrong email or password.")
                account(user)
            }
            "GET /email/send" -> {
                users.values.firstOrNull { it.email == query("email") } ?: return error(404, "No account uses this email.")
                json(mapOf("code" to (100000..999999).random(), "message" to "A verification code was sent to ${query("email")}."))
            }
            "PUT /email/change_password" -> {
                val user = users.values.firstOrNull { it.email == query("email") } ?: return error(404, "No account uses this email.")
                user.password = field("password")
                json(mapOf("message" to "Password changed."))
            }
            "GET /user/retrieve_total_credits" -> {
                val user = users[query("userId")] ?: return error(404, "Unknown user.")
                json(mapOf("credits" to user.credits.toString()))
            }
            "GET /user/reload_sms_api_key" -> {
                val user = users[query("userId")] ?: return error(404, "Unknown user.")
                json(mapOf("sms_api_key" to user.apiKey))
            }
            "PUT /user/generate_sms_api_key" -> {
                val user = users[field("userId")] ?: return error(404, "Unknown user.")
                user.apiKey = newApiKey()
                json(mapOf("sms_api_key" to user.apiKey))
            }
            "GET /payment/credit_lists" -> json(packs())
            "GET /payment/paypal/generate_order_id" -> {
                val value = query("value").toIntOrNull() ?: return error(400, "No value.")
                val orderId = UUID.randomUUID().toString().take(17).uppercase()
                orders[orderId] = Order(value, packs().firstOrNull { it.cost == value }?.credit_charge ?: 0)
                json(mapOf("orderId" to orderId))
            }
            "POST /payment/paypal/capture" -> {
                val order = orders[field("orderId")] ?: return error(404, "Unknown order.")
                val user = users[field("userId")] ?: return error(404, "Unknown user.")
                if (!order.paid) return error(402, "The order was not paid.")
                if (!order.captured) user.credits += order.credits
                order.captured = true
                json(mapOf("orderId" to field("orderId"), "status" to "COMPLETED"))
            }
            "GET /qr_ph/check_verification_code" -> {
                val user = users[query("clientId")] ?: return error(404, "Unknown user.")
                val referenceNo = query("referenceNo")
                if (referenceNo !in paidReferences) return error(402, "No payment with this reference number.")
                if (usedReferences.add(referenceNo)) user.credits += query("credits").toIntOrNull() ?: 0
                json(mapOf("code" to 200, "message" to "Payment received."))
            }
            "POST /v1/sms/send/single" -> sendSingle(field("sms_api_key"), field("sim"), field("phone"), field("message"))
            "GET /app/version" -> json(mapOf("version" to version))
            "GET /ws" -> connectPhone(query("userId"))
            else -> if (url.encodedPath().startsWith("/qr/")) qrImage() else error(404, "Not found.")
        }
    }

    private fun sendSingle(apiKey: String, sim: String, phone: String, message: String): MockResponse {
        val user = users.values.firstOrNull { it.apiKey == apiKey } ?: return error(401, "Invalid SMS API key.")
        if (user.credits <= 0) return error(402, "No credits left.")
        val socket = phones[user.id] ?: return error(409, "No phone is connected to receive the message.")
        val smsId = UUID.randomUUID().toString()
        socket.send(gson.toJson(mapOf("sms_id" to smsId, "sim" to sim, "phone" to phone, "message" to message)))
        user.credits -= 1
        return json(mapOf("sms_id" to smsId, "status" to "QUEUED", "message" to "Message sent to the phone."))
    }

    private fun connectPhone(userId: String): MockResponse {
        if (userId !in users) return error(404, "Unknown user.")
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                synchronized(this@BackendStandIn) { phones[userId] = webSocket }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                disconnect(userId, webSocket)
                webSocket.close(code, null)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = disconnect(userId, webSocket)
        })
    }

    @Synchronized private fun disconnect(userId: String, webSocket: WebSocket) {
        if (phones[userId] == webSocket) phones.remove(userId)
    }

    private fun newUser(): User {
        val user = User(UUID.randomUUID().toString(), newApiKey(), startingCredits)
        users[user.id] = user
        return user
    }

    private fun newApiKey() = UUID.randomUUID().toString()

    private fun qrImage(): MockResponse {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color(0x1E3A8A); fillRect(0, 0, 64, 64) }
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }
        return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(png.toByteArray()))
    }

    private fun json(value: Any) = MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(value))

    private fun error(code: Int, message: String) = MockResponse().setResponseCode(code).setBody(message)
}

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 8787
    val backend = BackendStandIn()
    args.getOrNull(1)?.let { backend.version = it }
    backend.start(port)
    println("Backend stand-in listening on http://localhost:$port/")
}
