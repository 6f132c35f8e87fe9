/*
 * Builds a LoginApi for each call and returns its Resource answers unchanged.
 */
package unnamed

/** The splash screen's requests, on [LoginApi]: the review state and the login by saved token */
class SplashRepository : ServiceFactory() {

    suspend fun fetchReviewState(): Resource<Int> = createService<LoginApi>().queryReviewState()

    /**
     * A null token is sent as an empty string.
     */
    suspend fun signIn(token: String?): Resource<LoginResponse> =
        createService<LoginApi>().tokenLogin(mapOf("token" to (token ?: "")))
}
