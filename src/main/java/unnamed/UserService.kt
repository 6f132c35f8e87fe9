/*
 * Declares the Retrofit suspend requests of the account pages, each answering an ApiResult. Form
 * requests take a map whose entries become the multipart parts, and calls with no parameters send
 * no parts.
 */
package unnamed

import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap

/**
 * The account pages' requests: profile, avatar and nickname, mobile and Google binding, password,
 * mailbox and support questions. Each PartMap entry is sent as its own multipart form part.
 */
interface UserService {

    @POST("/user/checkSF1Login.sf1")
    suspend fun checkLogin(): ApiResult<CheckLoginResult>

    /** The avatar choices, id to image address; asked of the file server */
    @GET("/data/getSF1Headers.sf1")
    suspend fun fetchHeaders(): ApiResult<Map<String, String>>

    @Multipart
    @POST("/user/googleSF1Login.sf1")
    suspend fun googleLogin(@PartMap params: Map<String, String>): ApiResult<Any>

    @Multipart
    @POST("/user/mobileSF1Login.sf1")
    suspend fun mobileLogin(@PartMap params: Map<String, String>): ApiResult<Any>

    @Multipart
    @POST("/userInfo/updateSF1Avatar.sf1")
    suspend fun updateAvatar(@PartMap params: Map<String, String>): ApiResult<Any>

    @Multipart
    @POST("/userInfo/updateSF1Nickname.sf1")
    suspend fun updateNickname(@PartMap params: Map<String, String>): ApiResult<Any>

    @POST("/userInfo/querySF1UserInfo.sf1")
    suspend fun fetchProfile(): ApiResult<UserInfo>


    @Multipart
    @POST("/user/resetSF1Password.sf1")
    suspend fun resetPassword(@PartMap params: Map<String, String>): ApiResult<Any>

    @Multipart
    @POST("/user/verifySF1Password.sf1")
    suspend fun verifyPassword(@PartMap params: Map<String, String>): ApiResult<Any>

    /**
     * The whole mailbox comes as one list, with no paging parameters.
     */
    @POST("/message/querySF1MessageList.sf1")
    suspend fun fetchMessageList(): ApiResult<List<MessageInfo>>

    @Multipart
    @POST("/message/updateSF1ReadState.sf1")
    suspend fun updateReadState(@PartMap params: Map<String, String>): ApiResult<Any>

    @Multipart
    @POST("/customer/querySF1Questions.sf1")
    suspend fun queryQuestions(@PartMap params: @JvmSuppressWildcards Map<String, Any>): ApiResult<List<CustomerQuestion>?>
}
