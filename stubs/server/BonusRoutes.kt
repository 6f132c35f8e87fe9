/*
 * A plain stand-in of the game's server (part of GameServer, for the tests and the start runner):
 * the bonus endpoints of issue 9 (unnamed.SF1BonusApi): lucky wheel, share info, sign-in and daily
 * tasks, reward-center tasks, VIP and invite figures, kept per player in memory and changed by the
 * requests. Rewards go to the player's balance. It is not the real server.
 */
package stub

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters
import unnamed.DailyTaskEntity
import unnamed.InviteInfo
import unnamed.InviteUser
import unnamed.PageRecord
import unnamed.RankItem
import unnamed.RewardItem
import unnamed.RewardResponse
import unnamed.RewardTask
import unnamed.ShareItem
import unnamed.SignInItem
import unnamed.SignInTaskEntity
import unnamed.UserVipInfo
import unnamed.WeeklyRank
import unnamed.WheelConfig
import unnamed.WheelRecord

object BonusRoutes : Area {

    /** The wheel's ten fields: type 1 money, 3 extra spins (tickets), 4 nothing */
    val WHEEL = listOf(
        1 to "5", 1 to "10", 3 to "1", 1 to "20", 4 to null, 1 to "50", 1 to "2", 3 to "2", 1 to "100", 4 to null,
    )
    const val WHEEL_DAYS = 3
    const val CLAIM_MIN = 50.0
    const val CLAIM_MAX = 500.0

    /** The seven sign-in days: a money reward, the last one a gift */
    val SIGN_IN = listOf("1", "2", "3", "5", "8", "10", "Lucky gift")

    /** VIP levels 0 to 5: deposits that reach the level, daily sign-in bonus, cashback rate (%), withdrawal limits */
    val VIP_NEED = listOf(0.0, 100.0, 500.0, 2000.0, 10000.0, 50000.0)
    val VIP_SIGN_IN = listOf(0.0, 1.0, 3.0, 8.0, 20.0, 50.0)
    val VIP_CASHBACK_RATE = listOf(0f, 1f, 2f, 3f, 4f, 5f)
    val VIP_DAILY_WITHDRAW = listOf(200.0, 500.0, 1000.0, 5000.0, 20000.0, 100000.0)

    const val WEEKLY_JACKPOT = 1000.0

    /** A task of the reward center (jump = its page) or of the day, and its reward */
    class Task(val id: String, val name: String, val reward: Double, val jumpUrl: String? = null, val jumpType: Int = 0)

    val BASIC_TASKS = listOf(
        Task("bind_mobile", "Bind your mobile number", 5.0),
        Task("follow_page", "Follow our page", 2.0, "https://page.example/fortune", 0),
        Task("join_group", "Join our group", 3.0, "https://group.example/fortune", 1),
    )
    val DAILY_TASKS = listOf(
        Task("daily_login", "Log in today", 1.0),
        Task("daily_wheel", "Spin the lucky wheel", 2.0),
        Task("daily_games", "Play 10 games", 5.0),
    )

    /** One player's bonus state */
    class Player {
        var wheelEnds = System.currentTimeMillis() + WHEEL_DAYS * 24 * 3600_000L
        var spins = 3
        var wheelMoney = 0.0
        var wheelClaimed = false
        var spunOn: LocalDate? = null
        /** Newest first */
        val lottery = mutableListOf<WheelRecord>()
        var signedDays = 0
        var signedOn: LocalDate? = null
        /** Task id to its state: 1 done, 2 received (daily ones are kept with the day) */
        val tasks = mutableMapOf<String, Int>()
        /** Deposits paid, which give the VIP level; yesterday's losses, which give the cashback */
        var deposits = 0.0
        var lossYesterday = 0.0
        var vipSignedOn: LocalDate? = null
        var cashBackOn: LocalDate? = null
        var joinedOn: LocalDate = LocalDate.now()
    }

    class State {
        val players = mutableMapOf<String, Player>()
        /** Wheel claims of every player, newest first */
        val received = mutableListOf<WheelRecord>()
        /** The field the next spin stops on (null: a random one) */
        var nextBingo: Int? = null
        fun player(userId: String) = players.getOrPut(userId) { Player() }
    }

    fun state(server: GameServer): State = server.area { State() }

    fun player(server: GameServer, user: User): Player = state(server).player(user.userId)

    private fun today() = LocalDate.now()

    fun endOfToday() = today().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

    private fun <T> page(items: List<T>, call: Call): PageRecord<T> {
        val index = call.part("pageIndex")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val size = call.part("pageSize")?.toIntOrNull()?.coerceAtLeast(1) ?: 20
        val pages = (items.size + size - 1) / size
        val from = ((index - 1) * size).coerceAtMost(items.size)
        return PageRecord(index, size, items.size, pages, index < pages, items.subList(from, minOf(from + size, items.size)))
    }

    private fun wheel(p: Player, bingo: Int? = null, money: Double? = null) = WheelConfig(
        days = WHEEL_DAYS,
        igiftNoNum = p.spins,
        canClaim = !p.wheelClaimed && p.wheelMoney >= CLAIM_MIN,
        claimNoMoney = p.wheelMoney,
        claimMinMoney = CLAIM_MIN,
        claimMaxMoney = CLAIM_MAX,
        remainTimeStamp = (p.wheelEnds - System.currentTimeMillis()).coerceAtLeast(0),
        wheelShow = WHEEL.mapIndexed { i, (type, value) -> WheelConfig.WheelValue(i, type, value) },
        bingoPosition = bingo,
        bingoMoney = money,
    )

    private fun taskState(p: Player, task: Task): Int {
        val daily = task in DAILY_TASKS
        val key = if (daily) "${task.id}@${today()}" else task.id
        p.tasks[key]?.let { return it }
        return when (task.id) {
            "daily_login" -> 1
            "daily_wheel" -> if (p.spunOn == today()) 1 else 0
            else -> 0
        }
    }

    private fun rewardTask(p: Player, task: Task, user: User) = RewardTask(
        task.id, task.name, "+${task.reward}", null, task.jumpUrl, task.jumpType,
        if (task.id == "bind_mobile" && user.mobile != null && p.tasks[task.id] == null) 1 else taskState(p, task),
    )

    private fun vipLevel(p: Player) = VIP_NEED.indexOfLast { it <= p.deposits }

    private fun vipInfo(p: Player, level: Int): UserVipInfo {
        val max = VIP_NEED.lastIndex
        val mine = level == vipLevel(p)
        val rate = VIP_CASHBACK_RATE[level]
        return UserVipInfo(
            ilevel = level,
            maxLevel = max,
            nextLevel = if (level < max) level + 1 else null,
            isignIn = if (mine && p.vipSignedOn == today()) 1 else 0,
            signInBouns = VIP_SIGN_IN[level],
            icashBack = if (mine && p.cashBackOn == today()) 1 else 0,
            cashBackBouns = if (mine) p.lossYesterday * rate / 100 else 0.0,
            cashBackRate = rate,
            cashBackTomoorowBouns = 0.0,
            imoneyFetch = p.deposits,
            needIfillMoney = VIP_NEED[minOf(level + 1, max)],
            signInOrCash = if (mine && (p.vipSignedOn != today() && VIP_SIGN_IN[level] > 0)) 1 else 0,
            dailayWithdrawMax = VIP_DAILY_WITHDRAW[level],
            totalWithdrawMax = VIP_DAILY_WITHDRAW[level] * 30,
        )
    }

    /** The player's friends: direct (type 0, their invite code is the player's id) or of a friend (1) */
    fun friends(server: GameServer, user: User, type: Int): List<User> {
        val direct = server.users.values.filter { it.inviteCode == user.userId }.sortedBy { it.userId.toInt() }
        if (type == 0) return direct
        val ids = direct.map { it.userId }.toSet()
        return server.users.values.filter { it.inviteCode in ids }.sortedBy { it.userId.toInt() }
    }

    /** The registration bonus of a direct (type 0) or indirect friend, as the app config names it */
    private fun bonus(server: GameServer, type: Int) =
        (server.appConfig[if (type == 0) "direct_register_bonus" else "indirect_register_bonus"] as Number).toDouble()

    private fun bonusOf(server: GameServer, user: User, within: (LocalDate) -> Boolean): Double {
        val s = state(server)
        return (0..1).sumOf { type -> friends(server, user, type).count { within(s.player(it.userId).joinedOn) } * bonus(server, type) }
    }

    override fun install(server: GameServer) {
        // What a friend's registration and first deposit earn (the refer-now tab shows them)
        server.appConfig.putIfAbsent("direct_register_bonus", 10)
        server.appConfig.putIfAbsent("indirect_register_bonus", 5)
        server.appConfig.putIfAbsent("direct_fill_rate", 0.05)
        server.appConfig.putIfAbsent("indirect_fill_rate", 0.02)

        // Wheel
        server.post("/wheel/getSF1WheelConfig.sf1") { call -> wheel(player(server, call.user())) }
        server.post("/wheel/spinSF1Wheel.sf1") { call ->
            val user = call.user()
            val p = player(server, user)
            if (p.wheelEnds < System.currentTimeMillis()) throw Failure(5001, "The wheel has ended")
            if (p.spins <= 0) throw Failure(5002, "No spins left")
            val s = state(server)
            val bingo = s.nextBingo ?: WHEEL.indices.random()
            s.nextBingo = null
            val (type, value) = WHEEL[bingo]
            p.spins--
            p.spunOn = today()
            var money: Double? = null
            when (type) {
                1 -> money = value!!.toDouble().also { p.wheelMoney = minOf(CLAIM_MAX, p.wheelMoney + it) }
                3 -> p.spins += value!!.toInt()
            }
            p.lottery.add(0, WheelRecord(itype = type, cvalue = value, cupdateTime = System.currentTimeMillis()))
            wheel(p, bingo, money)
        }
        server.post("/wheel/claimSF1WheelBonus.sf1") { call ->
            val user = call.user()
            val p = player(server, user)
            if (p.wheelClaimed || p.wheelMoney < CLAIM_MIN) throw Failure(5003, "Not enough to claim yet")
            p.wheelClaimed = true
            user.balance += p.wheelMoney
            state(server).received.add(0, WheelRecord(itype = 1, cnickname = user.nickname, claimAlreadyMoney = p.wheelMoney.toString()))
            wheel(p)
        }
        server.post("/wheel/getSF1LotteryRecords.sf1") { call -> page(player(server, call.user()).lottery, call) }
        server.post("/wheel/getSF1ReceiveRecords.sf1") { call -> call.user(); state(server).received.toList() }
        server.post("/invite/getSF1ShareInfo.sf1") { call ->
            val user = call.user()
            val name = call.part("shareName")?.takeIf { it.isNotEmpty() } ?: throw Failure(4201, "Choose where to share")
            ShareItem(name, "Join me and win! My invite code: ${user.userId}", "${server.baseUrl}/invite?ic=${user.userId}")
        }

        // Sign-in and daily tasks
        server.post("/signIn/getSF1SignInTasks.sf1") { call ->
            val p = player(server, call.user())
            // A missed day or a finished week starts the week again
            if (p.signedOn != null && p.signedOn!! < today().minusDays(1) || p.signedDays == SIGN_IN.size && p.signedOn != today()) {
                p.signedDays = 0
            }
            val canSign = p.signedOn != today()
            SignInTaskEntity(System.currentTimeMillis(), SIGN_IN.mapIndexed { i, money ->
                val state = when {
                    i < p.signedDays -> 0
                    i == p.signedDays && canSign -> 1
                    else -> 2
                }
                SignInItem(state, "Day ${i + 1}", money, i == SIGN_IN.lastIndex)
            })
        }
        server.post("/signIn/signSF1In.sf1") { call ->
            val user = call.user()
            val p = player(server, user)
            if (p.signedOn == today()) throw Failure(4001, "You have signed in today")
            if (p.signedOn != null && p.signedOn!! < today().minusDays(1) || p.signedDays == SIGN_IN.size) p.signedDays = 0
            SIGN_IN[p.signedDays].toDoubleOrNull()?.let { user.balance += it }
            p.signedDays++
            p.signedOn = today()
            null
        }
        server.post("/signIn/getSF1DailyTasks.sf1") { call ->
            val user = call.user()
            val p = player(server, user)
            DailyTaskEntity(System.currentTimeMillis(), endOfToday(), DAILY_TASKS.map { rewardTask(p, it, user) })
        }

        // Reward-center tasks (a daily task is received the same way)
        server.post("/task/getSF1BasicTasks.sf1") { call ->
            val user = call.user()
            val p = player(server, user)
            RewardResponse(BASIC_TASKS.map { rewardTask(p, it, user) })
        }
        server.post("/task/receiveSF1TaskReward.sf1") { call ->
            val user = call.user()
            val p = player(server, user)
            val task = (BASIC_TASKS + DAILY_TASKS).firstOrNull { it.id == call.part("taskId") } ?: throw Failure(4003, "No such task")
            if (rewardTask(p, task, user).istate != 1) throw Failure(4002, "This task is not finished")
            p.tasks[if (task in DAILY_TASKS) "${task.id}@${today()}" else task.id] = 2
            user.balance += task.reward
            null
        }
        server.post("/task/postSF1RewardCallback.sf1") { call ->
            val p = player(server, call.user())
            val task = BASIC_TASKS.firstOrNull { it.id == call.part("taskId") && it.jumpUrl != null } ?: throw Failure(4003, "No such task")
            // Visiting the task's page finishes it
            if (taskState(p, task) == 0) p.tasks[task.id] = 1
            null
        }

        // VIP
        server.post("/vip/getSF1VipInfo.sf1") { call -> player(server, call.user()).let { vipInfo(it, vipLevel(it)) } }
        server.post("/vip/getSF1LevelVipInfo.sf1") { call ->
            val level = call.part("level")?.toIntOrNull()?.takeIf { it in VIP_NEED.indices } ?: throw Failure(4101, "No such level")
            vipInfo(player(server, call.user()), level)
        }
        server.post("/vip/receiveSF1VipBonus.sf1") { call ->
            val user = call.user()
            val p = player(server, user)
            val info = vipInfo(p, vipLevel(p))
            when (call.part("type")) {
                "0" -> {
                    if (!info.canSignIn()) throw Failure(4102, "No sign-in bonus to receive")
                    p.vipSignedOn = today()
                    user.balance += info.signInBouns
                }
                "1" -> {
                    if (!info.canCashback()) throw Failure(4103, "No cashback to receive")
                    p.cashBackOn = today()
                    user.balance += info.cashBackBouns
                }
                else -> throw Failure(4104, "No such bonus")
            }
            null
        }

        // Invite
        server.post("/invite/getSF1InviteInfo.sf1") { call ->
            val user = call.user()
            val s = state(server)
            val direct = friends(server, user, 0)
            val indirect = friends(server, user, 1)
            val total = bonusOf(server, user) { true }
            InviteInfo(
                direct.size, direct.count { s.player(it.userId).joinedOn == today() },
                indirect.size, indirect.count { s.player(it.userId).joinedOn == today() },
                total, total, 0.0,
            )
        }
        server.post("/invite/getSF1InviteDaily.sf1") { call ->
            val user = call.user()
            val days = call.part("days")?.toIntOrNull()?.takeIf { it == 7 || it == 30 } ?: throw Failure(4202, "Choose 7 or 30 days")
            (0 until days).map { today().minusDays(it.toLong()) }.map { day ->
                RewardItem(day.toString(), bonusOf(server, user) { it == day }, 0.0)
            }
        }
        server.post("/invite/getSF1InviteWeekly.sf1") { call ->
            call.user()
            val monday = today().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
                .minusWeeks(if (call.part("timeType") == "1") 1L else 0L)
            val week = { day: LocalDate -> day >= monday && day < monday.plusWeeks(1) }
            val ranked = server.users.values.map { it to bonusOf(server, it, week) }.filter { it.second > 0 }.sortedByDescending { it.second }
            val sum = ranked.sumOf { it.second }
            WeeklyRank(ranked.map { (u, bonus) ->
                RankItem(WEEKLY_JACKPOT, u.avatar.takeIf { it.isNotEmpty() }, u.nickname, bonus, "${(bonus * 100 / sum).toInt()}%")
            })
        }
        server.post("/invite/getSF1InviteFriends.sf1") { call ->
            val user = call.user()
            val type = call.part("type")?.toIntOrNull() ?: 0
            val s = state(server)
            val each = bonus(server, type)
            page(friends(server, user, type).map {
                InviteUser(it.userId, it.nickname, if (s.player(it.userId).joinedOn == today()) each else 0.0, each)
            }, call)
        }
    }
}
