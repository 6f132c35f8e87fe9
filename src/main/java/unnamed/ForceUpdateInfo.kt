package unnamed

/**
 * A newer app version: its name, its notes ("|" between lines), whether it must be installed and
 * where to get it.
 */
data class ForceUpdateInfo(
    val versionName: String? = null,
    val content: String? = null,
    val isForce: Boolean = false,
    val url: String? = null,
) {
    /** An update can be offered only with an address to get it from */
    fun isValid(): Boolean = !url.isNullOrEmpty()
}
