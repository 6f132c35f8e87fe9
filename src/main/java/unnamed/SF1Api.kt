/*
 * Retrofit interface of suspend calls to the backend. It fetches domain, front and force-update
 * configuration, reports the system language, adds trial plays and uploads records. Each call
 * returns a Resource wrapper and must be invoked from a coroutine.
 */
package unnamed

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.Url

interface SF1Api {
    @GET
    suspend fun getByUrl(@Url url: String): Resource<DomainConfig>?

    @GET("/data/getFrontSF1Conf.sf1")
    suspend fun getFrontConfig(): Resource<AppConfig>

    /**
     * 强更接口
     */
    @GET("/public/getSF1ForceUpdateConf.sf1")
    suspend fun getForceUpdateConfig(
        @Query("versionCode") versionCode: Int,
    ): Resource<ForceUpdateInfo>

    /**
     * Each map entry is sent as a separate multipart form part.
     */
    @Multipart
    @POST("/userInfo/fitSF1SystemLang.sf1")
    suspend fun fitSystemLang(@PartMap params: Map<String, String>): Resource<*>

    /**
     * 增加试玩次数
     */
    @POST("/userInfo/addSF1TrialPlayTimes.sf1")
    suspend fun addTrialPlayTimes(): Resource<GameCheckEvent>

    /**
     * The payload travels in a request header rather than the body.
     */
    @POST("/data/gprecordSF1Upload.sf1")
    suspend fun uploadGpRecord(@Header("gpParams") params: String): Resource<*>

    @POST("/data/recordSF1Upload.sf1")
    suspend fun uploadRecord(@Header("params") params: String): Resource<*>

}
