/*
 * Each call asks createService for its service: LoginApi to log out and UserService for the
 * profile.
 */
package unnamed

/** The player's own page: their profile and signing out */
class PersonalModel : ServiceFactory() {

    suspend fun logout(): ApiResult<out Any?> = createService<LoginApi>().exitAccount()

    suspend fun queryUserInfo(): ApiResult<UserInfo> = createService<UserService>().fetchProfile()
}
