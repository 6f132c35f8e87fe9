/*
 * Each call asks createService for UserService. updateReadState sends a null id as an empty string
 * under the key id.
 */
package unnamed

/** The player's messages */
class MailboxModel : ServiceFactory() {

    suspend fun fetchMessageList(): ApiResult<List<MessageInfo>> = createService<UserService>().fetchMessageList()

    /** Marks the message [id] read */
    suspend fun updateReadState(id: String?): ApiResult<Any> =
        createService<UserService>().updateReadState(mapOf("id" to id.orEmpty()))
}
