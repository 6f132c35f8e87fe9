package unnamed

/**
 * The addresses the app reaches its servers on, from the domain config file.
 */
data class DomainConfig(
    val apiUrl: String? = null,
    val domainUrl: String? = null,
    val fileUrl: String? = null,
    val h5Url: String? = null,
    val apiWsUrl: String? = null,
) {
    /** True once the config names an API address */
    val isAvailable: Boolean
        get() = !apiUrl.isNullOrEmpty()
}
