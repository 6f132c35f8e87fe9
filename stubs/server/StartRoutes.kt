/*
 * A plain stand-in of the game's server (part of GameServer, for the tests and the start runner):
 * the start, sign-in and background-upload endpoints of issue 6.
 */
package stub

import unnamed.LoginResponse

object StartRoutes : Area {

    private fun GameServer.signedIn(user: User, isRegister: Boolean): LoginResponse {
        // Each sign-in gives a new token; the old one stops working
        user.accessToken = "token-${user.userId}-${System.nanoTime()}"
        return LoginResponse(user.userId, user.accessToken, user.cookieKey, user.userType, user.playerType, user.registerType, isRegister)
    }

    override fun install(server: GameServer) {
        server.get("/data/getFrontSF1Conf.sf1") { server.appConfig }
        // The update is offered to older versions only (it may name its versionCode)
        server.get("/public/getSF1ForceUpdateConf.sf1") { call ->
            server.update?.takeIf {
                ((it["versionCode"] as? Number)?.toInt() ?: Int.MAX_VALUE) > (call.query("versionCode")?.toIntOrNull() ?: 0)
            }
        }
        server.post("/userInfo/querySF1ReviewState.sf1") { server.reviewState }
        server.post("/userInfo/fitSF1SystemLang.sf1") { call -> call.user().language = call.part("language"); null }
        // What the uploads carry stays in server.calls(path)
        server.post("/data/gprecordSF1Upload.sf1") { null }
        server.post("/data/recordSF1Upload.sf1") { null }

        server.post("/visitor/visitorSF1Login.sf1") { call ->
            val user = server.newUser()
            user.inviteCode = call.part("ic")?.takeIf { it.isNotEmpty() }
            server.signedIn(user, true)
        }
        server.post("/visitor/visitorSwitchSF1MobileAndPwdLogin.sf1") { call ->
            val mobile = call.decoded("mobileNo") ?: throw Failure(2010, "Enter a mobile number")
            val password = call.decoded("password")
            val found = server.findUser { it.mobile == mobile }
            if (call.part("yzm") != null) {
                // Sign-up with an SMS code
                server.checkSms(mobile, call.decoded("yzm"))
                if (found != null) throw Failure(2012, "This mobile number is already registered")
                val user = server.newUser()
                user.mobile = mobile
                user.password = password
                user.registerType = 0
                user.inviteCode = call.part("ic")?.takeIf { it.isNotEmpty() }
                server.signedIn(user, true)
            } else {
                when {
                    found == null -> throw Failure(2011, "This mobile number is not registered")
                    found.password == null -> throw Failure(2013, "No password is set for this account")
                    found.password != password -> throw Failure(2014, "Wrong password")
                }
                server.signedIn(found!!, false)
            }
        }
        server.post("/visitor/visitorSwitchSF1GoogleLogin.sf1") { call ->
            val uid = call.part("googleUid")?.takeIf { it.isNotEmpty() } ?: throw Failure(2016, "Google sign-in failed")
            val found = server.findUser { it.googleUid == uid }
            val user = found ?: server.newUser().also {
                it.googleUid = uid
                it.registerType = 2
            }
            user.email = call.part("email")
            server.signedIn(user, found == null)
        }
        server.post("/user/tokenSF1Login.sf1") { call ->
            val token = call.part("token")?.takeIf { it.isNotEmpty() }
            val user = token?.let { server.findUser { it.accessToken == token } } ?: throw Failure(401, "The session has expired")
            server.signedIn(user, false)
        }
        server.post("/userInfo/exitSF1.sf1") { call -> call.user().accessToken = ""; null }
        server.post("/user/sendSF1Sms.sf1") { call ->
            val mobile = call.decoded("mobileNo") ?: throw Failure(2010, "Enter a mobile number")
            server.smsCodes[mobile] = (100000..999999).random().toString()
            emptyMap<String, Any>()
        }
    }
}
