/*
 * A plain stand-in of the game's server (part of GameServer, for the tests and the start runner):
 * the home, game list and game record endpoints of issue 7 (GameApi).
 * The catalogue (categories, companies, games), the banners and the award broadcast are plain
 * data made once per server; each player's favourites, recently opened games and bets are kept
 * per player and change with the requests.
 */
package stub

import unnamed.AwardBroadcastItem
import unnamed.GameCategory
import unnamed.GameDetail
import unnamed.GameHallData
import unnamed.GameInfo
import unnamed.GameRecord
import unnamed.PageRecord

object HomeRoutes : Area {

    class Company(val id: String, val name: String, val categoryId: String)

    /** [openType] and [screenType] as GameDetail names them; [url] a page, a deep link or a package */
    class Game(
        val id: String, val name: String, val company: Company, val hot: Boolean,
        val url: String?, val html: String? = null, val openType: Int = 1, val screenType: Int = 1,
    ) {
        fun info() = GameInfo(id, name, cfactory = company.name, itemType = 0, screenType = screenType)
        fun detail() = GameDetail(id, name, url, html, openType, screenType)
    }

    class Player {
        /** Newest first */
        val favorites = ArrayDeque<String>()
        val recent = ArrayDeque<String>()
        val bets = mutableListOf<GameRecord>()
    }

    class State(val server: GameServer) {
        val categories = listOf("1" to "Slots", "2" to "Cards")
        val companies = listOf(Company("c1", "Golden Reel", "1"), Company("c2", "Lucky Star", "1"), Company("c3", "Royal Table", "2"))
        val games: List<Game> = companies.zip(listOf(35, 8, 6)).flatMap { (company, count) ->
            (1..count).map { n ->
                val id = "${company.id}g$n"
                // Every 4th game is hot; the last of each company opens landscape
                Game(id, "${company.name} $n", company, n % 4 == 1, "${server.baseUrl}/games/$id/index.html", screenType = if (n == count) 2 else 1)
            }
        } + listOf(
            Game("c3html", "Royal Table Classic", companies[2], false, null, "<p>Royal Table Classic</p>"),
            Game("c3web", "Royal Table Online", companies[2], false, "${server.baseUrl}/games/c3web/", openType = 2),
            Game("c3app", "Royal Table App", companies[2], false, "com.example.royaltable", openType = 3),
        )

        /** The coin mode's games: the app's own slot screens, by deep link */
        val coinGames = listOf(
            Game("slot1", "Slot Machine", Company("local", "Fortune", "0"), true, "com.game.fortune://slot_machine", openType = 0),
            Game("slot2", "Spin Wheel", Company("local", "Fortune", "0"), true, "com.game.fortune://spin_wheel", openType = 0),
        )

        val banners = listOf(
            GameHallData.HallItem("b1", "Welcome bonus", null, "${server.baseUrl}/events/welcome.html", opentType = 0, sort = 1),
            GameHallData.HallItem("b2", "Lucky wheel", null, "wheel", opentType = 1, sort = 2),
            GameHallData.HallItem("b3", "Deposit", null, "deposit", opentType = 2, sort = 3),
            GameHallData.HallItem("b4", "Our site", null, "${server.baseUrl}/site/", opentType = 5, sort = 4),
            GameHallData.HallItem("b5", "Golden Reel 1", null, null, gameId = "c1g1", opentType = 15, sort = 5),
        )

        val broadcasts = mutableListOf(
            AwardBroadcastItem(0, "Ravi", 1250.0, "c1g1", "Golden Reel 1"),
            AwardBroadcastItem(1, "Asha", 800.0),
            AwardBroadcastItem(0, "Kiran", 300.0, "c2g1", "Lucky Star 1"),
        )

        private val players = mutableMapOf<String, Player>()

        fun player(user: User): Player = players.getOrPut(user.userId) {
            Player().also { player ->
                // 25 bets today and 5 yesterday: won, lost and not drawn yet in turn
                val today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli()
                for (n in 0 until 30) {
                    val time = if (n < 25) today + n * 60_000L else today - 3_600_000L - n * 60_000L
                    val game = games[n % games.size]
                    player.bets += GameRecord("P$n", game.name, 10.0 + n, if (n % 3 == 0) 25.0 else 0.0, if (n % 3 == 2) 0 else 1, time)
                }
                player.bets.sortByDescending { it.ccreatedTime }
            }
        }

        fun game(id: String?): Game = (games + coinGames).firstOrNull { it.id == id } ?: throw Failure(4001, "The game is not available")

        /** A category of the home: hot games, the categories with their companies, the favourites */
        fun homeCategories(): List<GameCategory> =
            listOf(GameCategory("0", "Popular", itemType = 11, games = games.filter { it.hot }.map { it.info() })) +
                categories.map { (id, title) ->
                    GameCategory(id, title, itemType = 10, games = companies.filter { it.categoryId == id }.map { GameInfo(it.id, it.name, itemType = 1) })
                } + GameCategory("12", "Favourites", itemType = 12)
    }

    fun state(server: GameServer) = server.area { State(server) }

    fun <T> page(all: List<T>, call: Call): PageRecord<T> {
        val index = call.part("pageIndex")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val size = call.part("pageSize")?.toIntOrNull()?.takeIf { it > 0 } ?: 20
        val pages = (all.size + size - 1) / size
        return PageRecord(index, size, all.size, pages, index < pages, all.drop((index - 1) * size).take(size))
    }

    override fun install(server: GameServer) {
        server.post("/hall/getSF1HallData.sf1") { call ->
            call.user()
            GameHallData(GameHallData.HallCard("banners", state(server).banners))
        }
        server.post("/hall/querySF1AwardBroadcast.sf1") { state(server).broadcasts }
        server.post("/game/querySF1GameCategory.sf1") { call ->
            call.user()
            state(server).homeCategories()
        }
        server.post("/game/querySF1GameConfig.sf1") {
            listOf(GameCategory("0", "Games", itemType = 11, games = state(server).coinGames.map { game -> game.info().copy(gameUrl = game.url) }))
        }
        server.post("/game/querySF1GameDetail.sf1") { call ->
            val state = state(server)
            val game = state.game(call.part("gameId"))
            state.player(call.user()).recent.run {
                remove(game.id)
                addFirst(game.id)
            }
            game.detail()
        }
        server.post("/game/updateSF1Favorite.sf1") { call ->
            val state = state(server)
            val game = state.game(call.part("gameId"))
            val favorites = state.player(call.user()).favorites
            // The app sends the state it shows; the answer is the state afterwards (0 = favourite)
            if (call.part("favorite") == "1") {
                favorites.remove(game.id)
                1
            } else {
                if (game.id !in favorites) favorites.addFirst(game.id)
                0
            }
        }
        server.post("/game/querySF1FavoriteIds.sf1") { call -> state(server).player(call.user()).favorites.toList() }
        server.post("/game/querySF1FavoriteList.sf1") { call ->
            val state = state(server)
            page(state.player(call.user()).favorites.map { state.game(it).info() }, call)
        }
        server.post("/game/querySF1GameList.sf1") { call ->
            val state = state(server)
            val player = state.player(call.user())
            val company = call.part("companyId")?.takeIf { it.isNotEmpty() }
            val category = call.part("categoryId")?.takeIf { it.isNotEmpty() }
            val name = call.part("gameName")?.trim().orEmpty()
            val games = when (call.part("tabId")) {
                "1" -> state.games.filter { it.hot }
                "2" -> player.recent.map { state.game(it) }
                "3" -> player.favorites.map { state.game(it) }
                else -> state.games
            }.filter { game ->
                (company == null || game.company.id == company) && (category == null || game.company.categoryId == category) &&
                    game.name.contains(name, ignoreCase = true)
            }
            page(games.map { it.info() }, call)
        }
        server.post("/game/querySF1GameRecords.sf1") { call ->
            val bets = state(server).player(call.user()).bets
            val today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli()
            // cashTime 1 today, 2 yesterday; status 1 won, 2 lost, 3 not drawn yet, else all
            val day = if (call.part("cashTime") == "2") today - 86_400_000L until today else today until today + 86_400_000L
            page(bets.filter { bet ->
                bet.ccreatedTime in day && when (call.part("status")) {
                    "1" -> bet.awardFlag != 0 && (bet.ibonus ?: 0.0) > 0
                    "2" -> bet.awardFlag != 0 && (bet.ibonus ?: 0.0) <= 0
                    "3" -> bet.awardFlag == 0
                    else -> true
                }
            }, call)
        }
    }
}
