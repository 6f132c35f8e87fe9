/*
 * Each method turns one background-worker request into a suspend call on SF1Api that yields a
 * Resource. When getByUrl gives null, the domain-config read returns a failed Resource, so callers
 * always get a result to test. Upload maps are serialised to one JSON string with toJson before
 * they are sent.
 */
package unnamed

import com.game.common.extension.toJson

/**
 * The requests of the background workers, on [SF1Api].
 */
class WorkerRepository : ServiceFactory() {

    // Made per request: the API address changes when the domain config arrives
    private val api: SF1Api get() = createService<SF1Api>()

    /** Reads the domain config file at the given address; null when the address is empty */
    suspend fun onIssueDomainConfig(url: String): Resource<DomainConfig> =
        api.getByUrl(url) ?: Resource(success = false)

    suspend fun onQueryAppConfig(): Resource<AppConfig> = api.getFrontConfig()

    suspend fun onQueryAppUpdate(versionCode: Int): Resource<ForceUpdateInfo> =
        api.getForceUpdateConfig(versionCode)

    /**
     * The cast only widens the answer's type; generics are erased, so nothing is checked at run
     * time.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun updateLanguage(language: String): Resource<Any> =
        api.fitSystemLang(mapOf("language" to language)) as Resource<Any>

    @Suppress("UNCHECKED_CAST")
    suspend fun uploadAppsFlyerInfo(params: Map<String, Any?>): Resource<Any> =
        api.uploadRecord(params.toJson()) as Resource<Any>

    @Suppress("UNCHECKED_CAST")
    suspend fun uploadInstallReferrer(params: Map<String, Any>): Resource<Any> =
        api.uploadGpRecord(params.toJson()) as Resource<Any>

    suspend fun uploadGameRecord(): Resource<GameCheckEvent> = api.addTrialPlayTimes()
}
