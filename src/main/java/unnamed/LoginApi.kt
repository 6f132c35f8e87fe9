/*
 * Declares Retrofit suspend endpoints for login, logout, review-state querying and SMS sending.
 * Most are multipart POSTs whose fields come from a caller-built map, and each call returns an
 * ApiResult wrapping its typed payload.
 */
package unnamed

import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap

interface LoginApi {

    /**
     * 登录
     */

    @Multipart
    @POST("/visitor/visitorSF1Login.sf1")
    suspend fun visitorLogin(
        @Header("params") afParams: String,
        @Header("gpParams") gpParams: String,
        @PartMap params: @JvmSuppressWildcards Map<String, Any>
    ): ApiResult<LoginResponse>

    /**
     * Same path as visitorSwitchMobilePwdLogin, but it also sends the params and gpParams headers.
     */
    @Multipart
    @POST("/visitor/visitorSwitchSF1MobileAndPwdLogin.sf1")
    suspend fun visitorSwitchMobileAndPwdLoginWithHeaders(
        @Header("params") afParams: String,
        @Header("gpParams") gpParams: String,
        @PartMap params: @JvmSuppressWildcards Map<String, Any>
    ): ApiResult<LoginResponse>

    @Multipart
    @POST("/visitor/visitorSwitchSF1MobileAndPwdLogin.sf1")
    suspend fun visitorSwitchMobilePwdLogin(
        @PartMap params: @JvmSuppressWildcards Map<String, Any>
    ): ApiResult<LoginResponse>

    /**
     * Sends no body or parameters, and the result payload type is left open.
     */
    @POST("/userInfo/exitSF1.sf1")
    suspend fun exitAccount(

    ): ApiResult<*>

    @Multipart
    @POST("/user/tokenSF1Login.sf1")
    suspend fun tokenLogin(
        @PartMap params: @JvmSuppressWildcards Map<String, Any>
    ): ApiResult<LoginResponse>

    @Multipart
    @POST("/visitor/visitorSwitchSF1GoogleLogin.sf1")
    suspend fun visitorSwitchGoogleLogin(
        @PartMap params: @JvmSuppressWildcards Map<String, Any>
    ): ApiResult<LoginResponse>

    /**
     * Takes no arguments, and the result payload is an Int.
     */
    @POST("/userInfo/querySF1ReviewState.sf1")
    suspend fun queryReviewState(

    ): ApiResult<Int>

    /**
     * Returns VerifyInfo rather than LoginResponse.
     */
    @Multipart
    @POST("/user/sendSF1Sms.sf1")
    suspend fun sendSms(
        @PartMap params: @JvmSuppressWildcards Map<String, Any>
    ): ApiResult<VerifyInfo>

}
