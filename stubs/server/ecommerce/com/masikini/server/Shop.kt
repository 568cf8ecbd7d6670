// Part of the stand-in API server (see ApiServer.kt): users, carts, orders, payments and wallets.
//
// Everything lives in memory. Users are keyed by their lower-cased email, which the app also
// sends as "username"/"userId". Login hands out a session token; the calls that carry one answer
// status false unless it is a session of the user they name (in the path, in the userId field,
// or, for calls naming no user, the token's own user, who must then own the order or payment).
//
// Mobile money: the stand-in for the operator decides when the payment is requested. It approves
// a number carrying the operator's prefix (MTN 25677/25678, Airtel 25675/25670, after "0..." is
// turned into "256...") and declines any other. The status calls report that stored state; the
// first status call that sees an approved payment settles it: the transaction's orders become
// paid and the cart rows they came from go, or a wallet top-up credits the balance.
package ecommerce.com.masikini.server

import ecommerce.com.masikini.server.ApiServer.Call
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.roundToInt

class Shop(private val server: ApiServer) {

    private class User(val email: String, var name: String, var password: String, var phone: String, val source: String) {
        var balance = 0
        var debt = 0
        var pushToken = ""
        val history = ArrayList<Map<String, String>>()
    }

    /** An order transaction (checkout, buy now, revise) or a wallet top-up (topUp). */
    private class Payment(val tId: String, val user: String, val amount: Int, val topUp: Boolean) {
        var network = ""
        var state = "new"
        var message = "No payment has been made for this transaction"
        var settled = false
    }

    /** The verification codes sent, by email: it stands in for the mail and SMS that carry them. */
    val outbox = ConcurrentHashMap<String, String>()

    /** A user's wallet balance in UGX (0 for an unknown email). */
    fun balance(email: String): Int = users[key(email)]?.balance ?: 0

    /** The push token registered for a user ("" for none or an unknown email). */
    fun pushToken(email: String): String = users[key(email)]?.pushToken ?: ""

    private val users = HashMap<String, User>()
    private val sessions = HashMap<String, String>()
    private val cart = ArrayList<MutableMap<String, Any?>>()
    private val wishlist = ArrayList<MutableMap<String, Any?>>()
    private val orders = ArrayList<MutableMap<String, Any?>>()
    private val payments = HashMap<String, Payment>()
    private val complaints = ArrayList<Map<String, String>>()
    private var lastId = 0

    private val byPath = { call: Call -> call.path[0] }
    private val byField = { call: Call -> call["userId"] }
    private val byToken = { call: Call -> sessions[call["token"]] ?: "" }

    fun routes() {
        accountRoutes()
        cartRoutes()
        orderRoutes()
        paymentRoutes()
        // The form field "token" is the push token; the session token comes in the query.
        secured("notifications/register", byField) { call, user ->
            user.pushToken = call["token"]
            server.answer(true, "Token registered")
        }
        secured("notifications/inquiry", byField) { call, user ->
            if (call["message"].isBlank()) return@secured no("The message is empty")
            complaints.add(mapOf("userId" to user.email, "names" to call["names"], "message" to call["message"], "date" to now()))
            server.answer(true, "Complaint received", mapOf("id" to complaints.size))
        }
    }

    private fun accountRoutes() {
        server.route("users/register") { register(it, "email") }
        server.route("users/register/{source}") { register(it, it.path[0]) }
        server.route("users/login") { call ->
            val user = users[key(call["username"])]
            if (user == null || user.password != call["password"]) return@route no("Wrong email or password")
            server.answer(true, "Logged in", profile(user, session(user))) + mapOf("login" to true)
        }
        server.route("users/checkIfUserExists/{email}") { call ->
            val user = users[key(call.path[0])] ?: return@route no("No account for ${call.path[0]}")
            server.answer(true, "User exists", profile(user, session(user)))
        }
        server.route("users/getVerificationCode/{email}") { call ->
            val email = call.path[0].trim()
            if (!email.contains("@")) return@route no("Invalid email: $email")
            outbox[key(email)] = (100000..999999).random().toString()
            server.answer(true, "Verification code sent to $email")
        }
        server.route("users/verifyCode") { call ->
            val code = outbox[key(call["userId"])] ?: return@route no("Request a verification code first")
            if (code != call["code"].trim()) return@route no("Wrong verification code")
            server.answer(true, "Code verified")
        }
        secured("users/details/{email}", byPath) { call, user ->
            server.answer(true, "User details", profile(user, call["token"]))
        }
        secured("users/update/{email}", byPath) { call, user ->
            val changes = listOf("name", "phone", "password").filter { call.params.containsKey(it) }
            if (changes.isEmpty()) return@secured no("Nothing to update")
            changes.firstOrNull { call[it].isBlank() }?.let { return@secured no("The $it cannot be empty") }
            if ("password" in changes && call["oldPassword"] != user.password) return@secured no("Wrong old password")
            for (field in changes) when (field) {
                "name" -> user.name = call[field].trim()
                "phone" -> user.phone = call[field].trim()
                "password" -> user.password = call[field]
            }
            server.answer(true, "Updated ${changes.joinToString()}", profile(user, call["token"]))
        }
        secured("users/wallet/{u}", byPath) { _, user ->
            server.answer(true, user.balance.toString(), user.history) + mapOf("debt" to user.debt.toString())
        }
    }

    private fun cartRoutes() {
        secured("cart/add", byField) { call, user ->
            if (call["itemId"].isBlank()) return@secured no("No item given")
            val row = item(call, user)
            if (row["itemQuantity"] == null) return@secured no("Invalid quantity: ${call["itemQuantity"]}")
            cart.add(row)
            server.answer(true, "Item added to cart", row) + mapOf("cartTotal" to total(rows(cart, user)).toString())
        }
        secured("cart/get/{u}", byPath) { _, user ->
            val rows = rows(cart, user)
            server.answer(true, "${rows.size} items in cart", rows) + mapOf("cartTotal" to total(rows).toString())
        }
        secured("cart/update/{u}/{rowId}", byPath) { call, user ->
            val row = rows(cart, user).find { it["id"] == call.path[1] } ?: return@secured no("No such item in the cart")
            val quantity = whole(call["itemQuantity"])
            if (quantity == null || quantity < 1) return@secured no("Invalid quantity: ${call["itemQuantity"]}")
            row["itemQuantity"] = quantity
            server.answer(true, "Quantity updated", row) + mapOf("cartTotal" to total(rows(cart, user)).toString())
        }
        secured("cart/delete/{u}/{rowId}", byPath) { call, user ->
            if (!cart.removeIf { it["userId"] == user.email && it["id"] == call.path[1] }) return@secured no("No such item in the cart")
            server.answer(true, "Item removed from cart", rows(cart, user))
        }
        secured("cart/clear/{u}", byPath) { _, user ->
            cart.removeIf { it["userId"] == user.email }
            server.answer(true, "Cart cleared", rows(cart, user))
        }
        secured("cart/addWishlist", byField) { call, user ->
            val itemId = call["itemId"]
            if (itemId.isBlank()) return@secured no("No item given")
            if (rows(wishlist, user).any { it["itemId"] == itemId }) return@secured no("Item already added to wishlist")
            val provider = call["itemProvider"]
            val row = linkedMapOf<String, Any?>("id" to nextId(), "userId" to user.email, "itemId" to itemId,
                "itemName" to call["itemName"], "itemImage" to call["itemImage"], "source" to call["itemSource"],
                "provider" to provider, "domain" to domain(call["domain"], provider), "date" to now())
            wishlist.add(row)
            server.answer(true, "Item added to wishlist", row)
        }
        secured("cart/getWishlist/{u}", byPath) { _, user ->
            val rows = rows(wishlist, user)
            server.answer(true, "${rows.size} items in wishlist", rows)
        }
        secured("cart/deleteWishlist/{u}/{itemId}", byPath) { call, user ->
            val id = call.path[1]
            if (!wishlist.removeIf { it["userId"] == user.email && (it["itemId"] == id || it["id"] == id) }) {
                return@secured no("No such item in the wishlist")
            }
            server.answer(true, "Item removed from wishlist", rows(wishlist, user))
        }
        secured("cart/checkout/{u}", byPath) { _, user ->
            val rows = rows(cart, user)
            if (rows.isEmpty()) return@secured no("Your cart is empty")
            // A new checkout of the same rows replaces their earlier unpaid orders.
            val ids = rows.map { it["id"] }
            orders.removeIf { it["paymentStatus"] == "unpaid" && it["cartRow"] in ids }
            val payment = payment(user.email, total(rows), false)
            rows.forEach { orders.add(order(it, payment.tId, it["id"])) }
            val results = mapOf("cartTotal" to payment.amount, "tId" to payment.tId)
            server.answer(true, "Checkout of ${rows.size} items", results) + mapOf("cartTotal" to payment.amount.toString(), "tId" to payment.tId)
        }
    }

    private fun orderRoutes() {
        secured("orders/create", byField) { call, user ->
            if (call["itemId"].isBlank()) return@secured no("No item given")
            val row = item(call, user)
            if (row["itemQuantity"] == null) return@secured no("Invalid quantity: ${call["itemQuantity"]}")
            val payment = payment(user.email, total(listOf(row)), false)
            orders.add(order(row, payment.tId, null))
            server.answer(true, "Order created", mapOf("tId" to payment.tId)) + mapOf("tId" to payment.tId)
        }
        secured("orders/user/{u}", byPath) { _, user ->
            val list = orders.filter { it["userId"] == user.email && it["paymentStatus"] == "paid" && it["archived"] != "yes" }
            server.answer(true, "${list.size} orders", list.reversed())
        }
        secured("orders/incomplete/{u}/1", byPath) { _, user ->
            val list = orders.filter { it["userId"] == user.email && it["paymentStatus"] == "unpaid" && it["archived"] != "yes" }
            server.answer(true, "${list.size} unpaid orders", list.reversed())
        }
        secured("orders/trackById/{rowId}", byToken) { call, user ->
            val order = orders.find { it["id"] == call.path[0] && it["userId"] == user.email } ?: return@secured no("No such order")
            val paid = order["paymentStatus"] == "paid"
            val placed = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(order["date"] as String)
            val expected = SimpleDateFormat("yyyy-MM-dd").format(Date(placed.time + 14L * 24 * 3600 * 1000))
            server.answer(true, order["orderStatus"] as String, mapOf("id" to order["id"], "tId" to order["tId"],
                "orderStatus" to order["orderStatus"], "expectedDeliveryDateUg" to if (paid) expected else "awaiting payment",
                "track" to if (paid) server.image("track/${(order["orderStatus"] as String).lowercase()}.png") else "none"))
        }
        secured("orders/updateById/{rowId}", byToken) { call, user ->
            val order = orders.find { it["id"] == call.path[0] && it["userId"] == user.email } ?: return@secured no("No such order")
            if (call["archived"] != "yes" && call["archived"] != "no") return@secured no("Nothing to update")
            order["archived"] = call["archived"]
            server.answer(true, if (call["archived"] == "yes") "Order archived" else "Order restored", order)
        }
        server.route("payments/revise/{rowId}") { call ->
            // Sends no token: an unpaid order gets a transaction of its own to pay.
            val order = orders.find { it["id"] == call.path[0] } ?: return@route no("No such order")
            if (order["paymentStatus"] == "paid") return@route no("This order is already paid")
            val payment = payment(order["userId"] as String, total(listOf(order)), false)
            order["tId"] = payment.tId
            server.answer(true, "Pay for order ${order["id"]}", mapOf("amount" to payment.amount, "tId" to payment.tId))
        }
    }

    private fun paymentRoutes() {
        secured("payments/mtn", byField) { call, user -> payOrder(call, user, "mtn") }
        secured("payments/pegAirtel", byField) { call, user -> payOrder(call, user, "airtel") }
        for (path in listOf("payments/mtnStatus/{tId}", "payments/pegAirtelStatus/{tId}",
                "payments/basicMtnStatus/{tId}", "payments/basicAirtelStatus/{tId}")) {
            secured(path, byToken) { call, user -> status(call.path[0], user) }
        }
        secured("payments/mtnWalletCredit", byField) { call, user -> topUp(call, user, "mtn") }
        secured("payments/airtelWalletCredit", byField) { call, user -> topUp(call, user, "airtel") }
        server.route("payments/visaWalletCredit") {
            // Sends neither user nor amount: the card page outside the app takes it from here.
            val payment = payment("", 0, true)
            payment.network = "visa"
            server.answer(true, "Visa payment started", mapOf("tId" to payment.tId))
        }
        secured("payments/wallet", byField) { call, user ->
            val payment = payments[call["tId"]]
            when {
                payment == null || payment.user != user.email || payment.topUp -> no("Unknown transaction ${call["tId"]}")
                payment.settled -> no("This transaction is already paid")
                user.balance < payment.amount -> no("Insufficient wallet balance")
                else -> {
                    user.balance -= payment.amount
                    user.history.add(0, mapOf("createdOn" to now(), "amount" to payment.amount.toString(), "type" to "Payment ${payment.tId}"))
                    payment.network = "wallet"
                    payment.state = "approved"
                    payment.message = "Payment successful"
                    settle(payment)
                    server.answer(true, "Payment successful", mapOf("tId" to payment.tId, "balance" to user.balance))
                }
            }
        }
    }

    /** A route whose token must be a session of the user who(call) names. */
    private fun secured(pattern: String, who: (Call) -> String, handler: (Call, User) -> Any?) =
        server.route(pattern) { call ->
            val user = users[key(who(call))]
            if (user == null || sessions[call.query["token"]] != user.email) no("Invalid session token: please log in again")
            else handler(call, user)
        }

    private fun register(call: Call, source: String): Any {
        val email = key(call["email"])
        if (!email.contains("@")) return no("A valid email is required")
        if (call["password"].isEmpty()) return no("A password is required")
        if (users.containsKey(email)) return no("An account with $email already exists")
        val user = User(email, call["name"].trim(), call["password"], call["phone"].trim(), source)
        users[email] = user
        return server.answer(true, "Registration successful", mapOf("username" to email, "name" to user.name, "phone" to user.phone))
    }

    private fun session(user: User): String = UUID.randomUUID().toString().replace("-", "").also { sessions[it] = user.email }

    private fun profile(user: User, token: String) = mapOf("username" to user.email, "email" to user.email,
        "userId" to user.email, "name" to user.name, "phone" to user.phone, "token" to token,
        "cartCount" to rows(cart, user).size.toString(), "wishlistCount" to rows(wishlist, user).size.toString())

    private fun payOrder(call: Call, user: User, network: String): Any {
        val payment = payments[call["tId"]]
        if (payment == null || payment.user != user.email || payment.topUp) return no("Unknown transaction ${call["tId"]}")
        if (payment.settled) return no("This transaction is already paid")
        return request(payment, network, call["phone"])
    }

    private fun topUp(call: Call, user: User, network: String): Any {
        val amount = call["amount"].toIntOrNull()
        if (amount == null || amount <= 0) return no("Invalid amount: ${call["amount"]}")
        return request(payment(user.email, amount, true), network, call["phone"])
    }

    /** The operator's answer to a payment request: approved for its own numbers, else declined. */
    private fun request(payment: Payment, network: String, phone: String): Map<String, Any?> {
        var number = phone.filter { it.isDigit() }
        if (number.startsWith("0")) number = "256" + number.drop(1)
        val prefixes = if (network == "mtn") listOf("25677", "25678") else listOf("25675", "25670")
        val approved = number.length == 12 && prefixes.any { number.startsWith(it) }
        payment.network = network
        payment.state = if (approved) "approved" else "declined"
        payment.message = if (approved) "Payment successful"
            else "Payment declined: $phone is not an ${label(network)} mobile money number"
        return server.answer(approved, if (approved) "Processing payment" else payment.message, mapOf("tId" to payment.tId))
    }

    private fun status(tId: String, user: User): Any {
        val payment = payments[tId]
        if (payment == null || payment.user != user.email) return no("Unknown transaction $tId")
        if (payment.state == "approved") settle(payment)
        val code = when (payment.state) { "approved" -> "msk-6"; "declined" -> "msk-5"; else -> "msk-1" }
        return server.answer(payment.state == "approved", payment.message, mapOf("tId" to tId, "amount" to payment.amount,
            "paymentStatus" to payment.state, "type" to payment.network, "returnedMessage" to code))
    }

    private fun settle(payment: Payment) {
        if (payment.settled) return
        payment.settled = true
        val user = users[payment.user] ?: return
        if (payment.topUp) {
            user.balance += payment.amount
            user.history.add(0, mapOf("createdOn" to now(), "amount" to payment.amount.toString(), "type" to "Top up (${label(payment.network)})"))
        } else for (order in orders.filter { it["tId"] == payment.tId }) {
            order["paymentStatus"] = "paid"
            order["orderStatus"] = "Processing"
            if (order["cartRow"] != null) cart.removeIf { it["id"] == order["cartRow"] }
        }
    }

    private fun payment(user: String, amount: Int, topUp: Boolean): Payment =
        Payment("MSK" + (100000 + nextId().toInt()), user, amount, topUp).also { payments[it.tId] = it }

    /** A cart row (or buy-now item) from the fields of cart/add and orders/create. */
    private fun item(call: Call, user: User): MutableMap<String, Any?> = linkedMapOf("id" to nextId(),
        "userId" to user.email, "itemId" to call["itemId"], "itemName" to call["itemName"], "itemImage" to call["itemImage"],
        "url" to call["itemUrl"], "itemCost" to (call["itemCost"].toDoubleOrNull()?.roundToInt() ?: 0),
        "itemQuantity" to whole(call["itemQuantity"])?.takeIf { it >= 1 }, "source" to call["source"],
        "provider" to call["provider"], "variations" to call["variations"],
        "domain" to domain(call["domain"], call["provider"]), "date" to now())

    private fun order(row: Map<String, Any?>, tId: String, cartRow: Any?): MutableMap<String, Any?> =
        LinkedHashMap(row).apply {
            putAll(mapOf("id" to nextId(), "tId" to tId, "cartRow" to cartRow, "date" to now(),
                "paymentStatus" to "unpaid", "orderStatus" to "Awaiting payment", "archived" to "no"))
        }

    private fun rows(list: List<MutableMap<String, Any?>>, user: User) = list.filter { it["userId"] == user.email }

    private fun total(rows: List<Map<String, Any?>>): Int = rows.sumOf { (it["itemCost"] as Int) * (it["itemQuantity"] as Int) }

    /** The app sends no domain with cart rows: the Amazon region follows from the provider. */
    private fun domain(sent: String, provider: String) =
        sent.ifEmpty { when (provider) { "amazonuk" -> "uk"; "amazonus" -> "us"; else -> "" } }

    private fun label(network: String) = when (network) { "mtn" -> "MTN"; "airtel" -> "Airtel"; else -> "Visa" }

    private fun whole(text: String): Int? = text.toDoubleOrNull()?.takeIf { it == Math.floor(it) }?.toInt()

    private fun key(email: String) = email.trim().lowercase()

    private fun nextId(): String = (++lastId).toString()

    private fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    private fun no(message: String) = server.answer(false, message)
}
