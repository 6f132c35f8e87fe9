/*
 * A plain stand-in of the game's server (part of GameServer, for the tests and the start runner):
 * the account endpoints of issues 10 and 11 (UserService: profile, avatar, nickname, mobile and
 * Google binding, passwords, mailbox, support questions; the trial-play count).
 */
package stub

import unnamed.CustomerQuestion
import unnamed.GameCheckEvent
import unnamed.MessageInfo
import unnamed.UserInfo

object AccountRoutes : Area {

    class State {
        /** Each player's messages, newest last */
        val messages = mutableMapOf<String, MutableList<MessageInfo>>()

        /** The trial plays counted for each player */
        val trialPlays = mutableMapOf<String, Int>()

        /** After this many trial plays a test player becomes a normal player (type 0) */
        var trialLimit = 3

        /** The help questions by type: 0 signed out, 1 signed in, 2 signed in with cash features */
        val questions = (0..2).associateWith { type ->
            listOf("Account", "Games", "Deposits").take(type + 1).mapIndexed { g, group ->
                CustomerQuestion("$type-$g", group, (1..2).map { q ->
                    CustomerQuestion("$type-$g-$q", "$group question $q", content = "Answer $q about ${group.lowercase()}.")
                })
            }
        }
    }

    /** The avatars a player may choose, by id, on the file server */
    fun avatars(server: GameServer) = (1..6).associate { "$it" to "${server.baseUrl}/files/avatar/$it.png" }

    /** Puts a message in the player's mailbox (as the server's operators do) */
    fun send(server: GameServer, user: User, title: String, content: String): MessageInfo {
        val list = server.area { State() }.messages.getOrPut(user.userId) { mutableListOf() }
        return MessageInfo("${user.userId}-${list.size + 1}", title, content, System.currentTimeMillis()).also { list += it }
    }

    private val PASSWORD = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9a-zA-Z]{6,20}$".toRegex()

    private fun checkPassword(password: String?): String =
        password?.takeIf { PASSWORD.matches(it) } ?: throw Failure(2017, "The password must be 6 to 20 letters and digits")

    override fun install(server: GameServer) {
        server.post("/userInfo/querySF1UserInfo.sf1") { call ->
            val user = call.user()
            UserInfo(user.userId, user.nickname, user.avatar, user.playerType, user.registerType, user.mobile, user.email)
        }
        server.get("/data/getSF1Headers.sf1") { avatars(server) }
        server.post("/userInfo/updateSF1Avatar.sf1") { call ->
            val user = call.user()
            user.avatar = avatars(server)[call.part("avaterId")] ?: throw Failure(2020, "No such avatar")
            null
        }
        server.post("/userInfo/updateSF1Nickname.sf1") { call ->
            val user = call.user()
            user.nickname = call.part("nickname")?.trim()?.takeIf { it.isNotEmpty() } ?: throw Failure(2021, "Enter a nickname")
            null
        }
        // Binds a mobile number (with its SMS code and a password) to the signed-in player
        server.post("/user/mobileSF1Login.sf1") { call ->
            val user = call.user()
            val mobile = call.decoded("mobileNo") ?: throw Failure(2010, "Enter a mobile number")
            if (server.findUser { it.mobile == mobile && it !== user } != null) throw Failure(2012, "This mobile number is already registered")
            val password = checkPassword(call.decoded("password"))
            server.checkSms(mobile, call.decoded("yzm"))
            user.mobile = mobile
            user.password = password
            null
        }
        server.post("/user/googleSF1Login.sf1") { call ->
            val user = call.user()
            val uid = call.part("googleUid")?.takeIf { it.isNotEmpty() } ?: throw Failure(2016, "Google sign-in failed")
            if (server.findUser { it.googleUid == uid && it !== user } != null) throw Failure(2018, "This Google account is already bound")
            user.googleUid = uid
            user.email = call.part("email")
            null
        }
        // Reset: the signed-in player's own number; forgot (verify): any registered number
        server.post("/user/resetSF1Password.sf1") { call ->
            val user = call.user()
            val mobile = call.decoded("mobileNo")
            if (mobile == null || mobile != user.mobile) throw Failure(2019, "This is not your mobile number")
            val password = checkPassword(call.decoded("password"))
            server.checkSms(mobile, call.decoded("yzm"))
            user.password = password
            null
        }
        server.post("/user/verifySF1Password.sf1") { call ->
            val mobile = call.decoded("mobileNo")
            val user = server.findUser { it.mobile == mobile } ?: throw Failure(2011, "This mobile number is not registered")
            val password = checkPassword(call.decoded("password"))
            server.checkSms(mobile, call.decoded("yzm"))
            user.password = password
            null
        }

        server.post("/message/querySF1MessageList.sf1") { call ->
            server.area { State() }.messages[call.user().userId].orEmpty().reversed()
        }
        server.post("/message/updateSF1ReadState.sf1") { call ->
            val message = server.area { State() }.messages[call.user().userId]?.find { it.id == call.part("id") }
                ?: throw Failure(2022, "No such message")
            message.iread = 1
            null
        }
        server.post("/message/querySF1UnReadCount.sf1") { call ->
            server.area { State() }.messages[call.user().userId].orEmpty().count { !it.hasRead() }
        }
        server.post("/customer/querySF1Questions.sf1") { call ->
            server.area { State() }.questions[call.part("type")?.toIntOrNull()] ?: throw Failure(2023, "No such question type")
        }

        // Counts a trial play and answers the player's type (0: a normal player, as a test player
        // becomes at the trial limit)
        server.post("/userInfo/addSF1TrialPlayTimes.sf1") { call ->
            val user = call.user()
            val state = server.area { State() }
            if (state.trialPlays.merge(user.userId, 1, Int::plus)!! >= state.trialLimit) user.playerType = 0
            GameCheckEvent(user.playerType)
        }
    }
}
