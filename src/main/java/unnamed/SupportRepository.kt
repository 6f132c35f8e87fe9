package unnamed

/** The help questions of the support page */
class SupportRepository : ServiceFactory() {

    /** The question groups for [type]: 0 signed out, 1 signed in, 2 signed in with cash features */
    suspend fun queryQuestions(type: Int): ApiResult<List<CustomerQuestion>?> =
        createService<UserService>().queryQuestions(mapOf("type" to type))
}
