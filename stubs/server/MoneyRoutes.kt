/*
 * A plain stand-in of the game's server (part of GameServer, for the tests and the start runner):
 * the money endpoints of issue 8 (CashRecordService, SF1BottleApi, BankCardApi): balance, payment
 * security, recharge options and orders, surprise packages, piggy bottles, withdrawals, cash and
 * transaction records, recharge feedback and the withdrawal account. It is no billing service:
 * orders are made unpaid and their payment page answers unpaid; only a test's own call to
 * [MoneyRoutes.Money.pay] pays one (it credits the balance and pushes {"itype":1,"imoney":x} on
 * the user's /websocket/fillSuccess socket).
 * A user's User.balance is the total; what is left of the deposits is the deposited part, the
 * rest (what other areas credit: winnings, bonuses) is the winnings, which alone can be withdrawn.
 */
package stub

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.ConcurrentHashMap
import unnamed.CashRecord
import unnamed.PageRecord
import unnamed.PaymentSecurity
import unnamed.TransactionRecord
import unnamed.VirtualWallet

object MoneyRoutes : Area {
    const val DAY = 24 * 3600_000L

    /** A payment order: a recharge, a surprise package or a piggy level's deposit */
    class Order(val id: String, val userId: String, val kind: String, val amount: Double, val level: Int = 0) {
        var paid = false
    }

    /** One player's money state */
    class Account(val opened: Long = System.currentTimeMillis()) {
        var deposited = 0.0
        var filled = 0.0
        var withdrawn = 0.0
        var piggy = 0.0
        var security = PaymentSecurity()
        var card: VirtualWallet? = null
        val records = mutableListOf<CashRecord>()
        val ledger = mutableListOf<TransactionRecord>()
        val proofs = mutableMapOf<String, String>()
        val surpriseBought = mutableSetOf<Double>()

        /** The first-deposit offer lasts a day from the account's start, until a deposit is paid */
        val cashActiveTime: Long get() = if (filled > 0) 0 else maxOf(0, opened + DAY - System.currentTimeMillis())
    }

    class Money(private val server: GameServer) {
        val accounts = ConcurrentHashMap<String, Account>()
        val orders = ConcurrentHashMap<String, Order>()
        private var lastId = 0

        /** How new orders' pages open: 0 in the app's web page, 1 in the browser */
        var actionType = 0

        /** The preset amounts, and the first-deposit bonus rule from each: amount range, cash back and instant cash (percent) */
        val presets = listOf(100, 200, 500, 1000, 2000, 5000)
        val rules = presets.mapIndexed { i, amount ->
            Triple(amount.toLong()..(presets.getOrNull(i + 1)?.minus(1) ?: 50000).toLong(), listOf(2, 3, 5, 8, 10, 12)[i], listOf(1, 1, 2, 3, 4, 5)[i])
        }
        val surprises = listOf(100.0 to 20.0, 300.0 to 30.0, 1000.0 to 50.0)

        /** Piggy levels: the deposit that breaks one and the most it pays out */
        val levels = listOf(Triple(1, 100.0, 50.0), Triple(2, 500.0, 300.0), Triple(3, 1000.0, 800.0))

        fun account(user: User): Account = accounts.getOrPut(user.userId) { Account() }

        fun nextId(prefix: String) = synchronized(this) { "$prefix${System.currentTimeMillis() / 1000}${++lastId}" }

        fun deposited(user: User) = minOf(account(user).deposited, user.balance).coerceAtLeast(0.0)

        fun winnings(user: User) = (user.balance - deposited(user)).coerceAtLeast(0.0)

        /** Moves [amount] in (or out, negative) of the deposit (1) or winnings (2) account, in the ledger */
        fun book(user: User, account: Int, bizType: Int, amount: Double, memo: String) {
            val money = account(user)
            user.balance += amount
            if (account == 1) money.deposited += amount
            val left = if (account == 1) deposited(user) else winnings(user)
            money.ledger.add(0, TransactionRecord(System.currentTimeMillis(), account, Math.abs(amount), left, user.balance,
                bizType, if (amount >= 0) 0 else 1, memo))
        }

        fun newOrder(user: User, kind: String, amount: Double, level: Int = 0, wallet: String? = null): Map<String, Any> {
            val order = Order(nextId("R"), user.userId, kind, amount, level).also { orders[it.id] = it }
            val now = System.currentTimeMillis()
            account(user).records.add(0, CashRecord(order.id, now, now, null, null, wallet, amount, 0.0, 0, 0, 1))
            return mapOf("payUrl" to "${server.baseUrl}/pay/payPage.html?orderId=${order.id}", "actionType" to actionType)
        }

        /** The billing side's confirmation, for tests only: pays the order and tells the user's socket */
        fun pay(orderId: String): Boolean = synchronized(server) {
            val order = orders[orderId]?.takeIf { !it.paid } ?: throw IllegalArgumentException("No unpaid order $orderId")
            val user = server.users[order.userId]!!
            val money = account(user)
            order.paid = true
            money.records.replaceAll { if (it.applyOrderId == orderId) it.copy(isuccess = 1, istate = 1) else it }
            val first = money.cashActiveTime > 0
            book(user, 1, 20, order.amount, "Deposit ${order.id}")
            when (order.kind) {
                "recharge" -> rules.firstOrNull { order.amount.toLong() in it.first }?.takeIf { first }?.let {
                    book(user, 2, 55, order.amount * it.second / 100, "First deposit cash back")
                    book(user, 2, 54, order.amount * it.third / 100, "First deposit instant cash")
                }
                "surprise" -> {
                    money.surpriseBought += order.amount
                    book(user, 2, 40, order.amount * surprises.first { it.first == order.amount }.second / 100, "Surprise package")
                }
                "bottle" -> {
                    val payout = minOf(money.piggy, levels.first { it.first == order.level }.third)
                    money.piggy -= payout
                    book(user, 2, 56, payout, "Piggy level ${order.level}")
                }
            }
            money.filled += order.amount
            BonusRoutes.player(server, user).deposits += order.amount
            server.push(user.userId, "{\"itype\":1,\"imoney\":${order.amount}}")
        }
    }

    val GameServer.money: Money get() = area { Money(this) }

    private fun Call.int(name: String, default: Int = 0) = part(name)?.toDoubleOrNull()?.toInt() ?: default

    private fun Call.money(name: String) = part(name)?.toDoubleOrNull() ?: throw Failure(3001, "Enter an amount")

    private fun day(time: Long): LocalDate = Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate()

    /** timeType 1 today, 2 yesterday, otherwise any day */
    private fun inTime(time: Long, timeType: Int) = when (timeType) {
        1 -> day(time) == LocalDate.now()
        2 -> day(time) == LocalDate.now().minusDays(1)
        else -> true
    }

    private fun <T> page(items: List<T>, call: Call): PageRecord<T> {
        val page = call.int("currentPage", 1).coerceAtLeast(1)
        val size = call.int("pageSize", 20).coerceAtLeast(1)
        val pages = (items.size + size - 1) / size
        return PageRecord(page, size, items.size, pages, page < pages, items.drop((page - 1) * size).take(size))
    }

    private fun walletTypes(server: GameServer, key: String): List<String> =
        (server.appConfig[key] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()
            .filter { it["state"] == 0 }.map { it["walletType"].toString() }

    private fun config(server: GameServer, key: String) = (server.appConfig[key] as Number).toDouble()

    override fun install(server: GameServer) {
        val money = server.money
        // The part of each bet the piggy saves (its rule dialog names it)
        server.appConfig.putIfAbsent("gullak_rate", 0.05)
        server.post("/userInfo/getSF1AccountBalance.sf1") { call ->
            val user = call.user()
            val account = money.account(user)
            val today = account.records.count { it.itype == 2 && inTime(it.caddTime, 1) }
            mapOf("cashActiveTime" to account.cashActiveTime, "iawardbalance" to money.winnings(user), "ibalancetest" to 0.0,
                "ibalancetotal" to user.balance, "icancashmoney" to money.winnings(user), "ifill" to account.filled,
                "ifillbalance" to money.deposited(user), "itodayAlreayWithdraw" to today, "iwithdraw" to account.withdrawn.toInt())
        }
        server.post("/userInfo/getSF1PaymentSecurity.sf1") { call -> money.account(call.user()).security }
        server.post("/userInfo/submitSF1PaymentSecurity.sf1") { call ->
            val account = money.account(call.user())
            val name = call.part("crealname").orEmpty().trim()
            val mobile = call.decoded("mobileNo").orEmpty()
            val email = call.part("cemailaddr").orEmpty()
            if (name.isEmpty() || mobile.isEmpty() || '@' !in email) throw Failure(3040, "Enter your real name, mobile number and email")
            PaymentSecurity(email, name, mobile, "Passed", 2).also { account.security = it }
        }

        server.post("/pay/getSF1RechargeOptions.sf1") {
            mapOf("selectBtnArr" to money.presets, "maxCashback" to money.rules.maxOf { it.second }.toDouble(),
                "bonusArr" to money.rules.map {
                    mapOf("amountRange" to mapOf("minAmount" to it.first.first, "maxAmount" to it.first.last),
                        "cashback" to it.second, "instantCash" to it.third)
                })
        }
        server.post("/pay/v2/fill/rechargeSF1Fill.sf1") { call ->
            val user = call.user()
            val amount = call.money("imoney")
            val min = config(server, "fill_min_money")
            val max = config(server, "fill_max_money")
            if (amount < min || amount > max) throw Failure(3002, "The amount must be from ${min.toInt()} to ${max.toInt()}")
            val wallet = call.part("walletType").orEmpty()
            if (wallet.isNotEmpty() && wallet !in walletTypes(server, "payment_wallet_types")) throw Failure(3003, "This wallet type is not available")
            money.newOrder(user, "recharge", amount, wallet = wallet)
        }
        // The order's payment page: the stand-in takes no payment, so an order stays unpaid here
        server.get("/pay/payPage.html") { call ->
            val order = money.orders[call.query("orderId")] ?: throw Failure(3020, "No such order")
            mapOf("orderId" to order.id, "imoney" to order.amount, "paid" to false)
        }
        server.post("/pay/getSF1SurprisePackages.sf1") { call ->
            val account = money.account(call.user())
            money.surprises.map { (amount, rate) ->
                mapOf("imoney" to amount, "rate" to rate, "isAvailable" to (amount !in account.surpriseBought),
                    "remainTimeStamp" to BonusRoutes.endOfToday() - System.currentTimeMillis())
            }
        }
        server.post("/pay/v2/fill/surpriseSF1Fill.sf1") { call ->
            val user = call.user()
            val amount = call.money("imoney")
            if (money.surprises.none { it.first == amount } || amount in money.account(user).surpriseBought) {
                throw Failure(3004, "This package is not available")
            }
            money.newOrder(user, "surprise", amount)
        }
        server.post("/gullak/getAllSF1Bottles.sf1") { call ->
            mapOf("imoneyRemain" to money.account(call.user()).piggy, "dataBean" to money.levels.map {
                mapOf("ilevel" to it.first, "needIfillMoney" to it.second, "maxWithdrawMoney" to it.third)
            })
        }
        server.post("/gullak/bottleSF1Dot.sf1") { call -> if (money.account(call.user()).piggy > 0) 1 else 0 }
        server.post("/pay/v2/fillWithdrawal/moneyBottleSF1Fill.sf1") { call ->
            val user = call.user()
            val level = money.levels.firstOrNull { it.first == call.int("ilevel") } ?: throw Failure(3005, "No such level")
            if (call.money("imoney") != level.second) throw Failure(3006, "Deposit ${level.second} to break this level")
            if (money.account(user).piggy <= 0) throw Failure(3007, "The piggy bank is empty")
            money.newOrder(user, "bottle", level.second, level.first)
        }

        server.post("/pay/v2/withdrawal/applySF1Withdrawal.sf1") { call ->
            val user = call.user()
            val account = money.account(user)
            val amount = call.money("imoney")
            val card = account.card?.takeIf { it.hasBound() } ?: throw Failure(3010, "Please add a withdrawal account first")
            val min = config(server, if (account.filled > 0) "withdraw_min_money" else "withdraw_nofill_min_money")
            val max = config(server, "withdraw_max_money")
            if (amount < min || amount > max) throw Failure(3011, "A withdrawal must be from ${min.toInt()} to ${max.toInt()}")
            if (amount > money.winnings(user)) throw Failure(3012, "The amount is more than your withdrawable balance")
            val first = account.records.none { it.itype == 2 && inTime(it.caddTime, 1) }
            val rate = config(server, if (first) "withdraw_rate_fee" else "withdraw_rate_fee_1")
            money.book(user, 2, 10, -amount, "Withdrawal")
            account.withdrawn += amount
            val now = System.currentTimeMillis()
            account.records.add(0, CashRecord(money.nextId("W"), now, now, null, card.accountStar, card.walletType, amount, rate, 0, 0, 2))
            null
        }
        server.post("/pay/getSF1CashRecordPage.sf1") { call ->
            val type = call.int("itype")
            val success = call.int("isuccess", -1)
            page(money.account(call.user()).records.filter {
                (type == 0 || it.itype == type) && (success == -1 || it.isuccess == success) && inTime(it.caddTime, call.int("timeType"))
            }, call)
        }
        server.post("/pay/getSF1TransactionPage.sf1") { call ->
            val account = call.int("playerType")
            val biz = call.int("bizType")
            page(money.account(call.user()).ledger.filter {
                (account == 0 || it.iaccttype == account) && (biz == 0 || it.ibiztype == biz) && inTime(it.cadddate, call.int("timeType"))
            }, call)
        }
        server.post("/pay/submitSF1RechargeFeedback.sf1") { call ->
            val account = money.account(call.user())
            val orderId = call.part("orderId").orEmpty()
            val order = money.orders[orderId]?.takeIf { it.userId == call.user().userId } ?: throw Failure(3021, "No such order")
            val proof = call.file("proof")?.takeIf { it.isNotEmpty() } ?: throw Failure(3020, "Please upload the payment proof")
            val digest = java.util.Base64.getEncoder().encodeToString(java.security.MessageDigest.getInstance("SHA-256").digest(proof))
            if (order.id in account.proofs) throw Failure(3022, "A proof of this order was already submitted")
            if (money.accounts.values.any { digest in it.proofs.values }) throw Failure(3023, "This proof was already submitted")
            account.proofs[order.id] = digest
            emptyMap<String, Any>()
        }

        // No account yet: check state 3 (neither bound, under review nor refused)
        server.post("/bank/getBankCardSF1InformationL.sf1") { call -> money.account(call.user()).card ?: VirtualWallet(icheckstate = 3) }
        server.post("/bank/addSF1UserBankCard.sf1") { call ->
            val account = money.account(call.user())
            if (account.card?.disallowModify() == true) throw Failure(3032, "The withdrawal account cannot be changed")
            val type = call.part("bankname").orEmpty()
            val number = call.part("bankcard").orEmpty()
            val holder = call.part("realname").orEmpty()
            val email = call.part("email").orEmpty()
            if (type !in walletTypes(server, "withdraw_wallet_types")) throw Failure(3031, "This wallet type is not available")
            if (number.isEmpty() || holder.isEmpty() || '@' !in email) throw Failure(3030, "Enter the account, holder and email")
            // With no reviewer here, an account is bound (check state 1) once it is added
            VirtualWallet(money.nextId("C"), type, number, "****" + number.takeLast(4), holder, email, 1, null).also { account.card = it }
        }
    }
}
