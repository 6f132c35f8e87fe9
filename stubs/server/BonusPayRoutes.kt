/*
 * A plain stand-in of the game's server (part of GameServer, for the tests and the start runner):
 * the money endpoints that the piggy bank and the surprise packages of issue 9 need (payment
 * security, piggy levels, surprise packages and their orders), until the money area's routes serve
 * them. Orders stay unpaid; only a test's own call to [pay] marks one paid, which credits the
 * player and pushes the deposit-success message. It is not the real server.
 */
package stub

import java.time.LocalDate
import java.time.ZoneId
import unnamed.GullakInfo
import unnamed.PaymentSecurity
import unnamed.RechargeOrder
import unnamed.SurpriseItem

object BonusPayRoutes : Area {

    /** The piggy's levels: the deposit that breaks one, and the most of the savings it pays out */
    val LEVELS = listOf(GullakInfo.Level(1, 100.0, 50.0), GullakInfo.Level(2, 500.0, 300.0), GullakInfo.Level(3, 2000.0, 1500.0))

    /** The surprise packages: amount and bonus rate (%) */
    val PACKAGES = listOf(100.0 to 20.0, 300.0 to 30.0, 1000.0 to 50.0)

    class Order(val id: String, val userId: String, val amount: Double, val level: Int?) {
        var paid = false
    }

    class State {
        val orders = mutableListOf<Order>()
        val security = mutableMapOf<String, PaymentSecurity>()
        val piggy = mutableMapOf<String, Double>()
        /** Surprise packages bought, by user, with the day */
        val bought = mutableMapOf<String, MutableSet<String>>()
    }

    fun state(server: GameServer): State = server.area { State() }

    private fun order(server: GameServer, user: User, amount: Double, level: Int?): RechargeOrder {
        val s = state(server)
        val order = Order("P${s.orders.size + 1}", user.userId, amount, level).also { s.orders += it }
        return RechargeOrder("${server.baseUrl}/pay/checkout?orderId=${order.id}", 0)
    }

    /** Pays an order (a test's own call): the player gets the money (and a broken level's savings) and the app the message */
    fun pay(server: GameServer, orderId: String) = synchronized(server) {
        val s = state(server)
        val order = s.orders.first { it.id == orderId && !it.paid }
        order.paid = true
        val user = server.users.getValue(order.userId)
        val savings = s.piggy[user.userId] ?: 0.0
        val level = LEVELS.firstOrNull { it.ilevel == order.level }
        val out = if (level != null) minOf(savings, level.maxWithdrawMoney) else 0.0
        s.piggy[user.userId] = savings - out
        user.balance += order.amount + out
        BonusRoutes.player(server, user).deposits += order.amount
        PACKAGES.firstOrNull { it.first == order.amount && level == null }?.let {
            s.bought.getOrPut(user.userId) { mutableSetOf() } += "${it.first}@${LocalDate.now()}"
        }
        server.push(user.userId, "{\"itype\":1,\"imoney\":${order.amount}}")
    }

    override fun install(server: GameServer) {
        // The part of each bet the piggy saves (its rule dialog names it)
        server.appConfig.putIfAbsent("gullak_rate", 0.05)
        server.get("/pay/checkout") { call ->
            val order = state(server).orders.firstOrNull { it.id == call.query("orderId") } ?: throw Failure(3001, "No such order")
            mapOf("orderId" to order.id, "amount" to order.amount, "state" to if (order.paid) "PAID" else "UNPAID")
        }
        server.post("/userInfo/getSF1PaymentSecurity.sf1") { call ->
            state(server).security[call.user().userId] ?: PaymentSecurity(state = 0)
        }
        server.post("/gullak/getAllSF1Bottles.sf1") { call ->
            GullakInfo(state(server).piggy[call.user().userId] ?: 0.0, LEVELS)
        }
        server.post("/pay/v2/fillWithdrawal/moneyBottleSF1Fill.sf1") { call ->
            val user = call.user()
            val level = LEVELS.firstOrNull { it.ilevel == call.part("ilevel")?.toIntOrNull() } ?: throw Failure(3011, "No such level")
            if (call.part("imoney")?.toDoubleOrNull() != level.needIfillMoney) throw Failure(3012, "The amount does not match the level")
            if ((state(server).piggy[user.userId] ?: 0.0) < level.needIfillMoney) throw Failure(3013, "The piggy bank has not saved enough")
            order(server, user, level.needIfillMoney, level.ilevel)
        }
        server.post("/pay/getSF1SurprisePackages.sf1") { call ->
            val bought = state(server).bought[call.user().userId].orEmpty()
            val left = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - System.currentTimeMillis()
            PACKAGES.map { (money, rate) -> SurpriseItem(money, rate, "$money@${LocalDate.now()}" !in bought, left) }
        }
        server.post("/pay/v2/fill/surpriseSF1Fill.sf1") { call ->
            val user = call.user()
            val amount = call.part("imoney")?.toDoubleOrNull()
            val bought = state(server).bought[user.userId].orEmpty()
            if (PACKAGES.none { it.first == amount } || "$amount@${LocalDate.now()}" in bought) throw Failure(3014, "This package is not offered")
            order(server, user, amount!!, null)
        }
    }
}
