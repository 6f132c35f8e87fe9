/*
 * Matches an extension, given without its dot, against two fixed sets, ignoring case. "PNG" is
 * allowed but ".png" is not, and an extension in neither set is neither blocked nor allowed.
 */
package unnamed

/**
 * Which files of a web game the request interceptor fetches and caches itself: the static assets.
 * Pages and server scripts are never cached.
 */
object ExtensionFilter {
    private val blocked = setOf("html", "htm", "php", "jsp", "asp", "aspx", "do", "sf1")

    private val allowed = setOf(
        "js", "css", "json", "png", "jpg", "jpeg", "gif", "webp", "svg", "ico", "bmp",
        "mp3", "ogg", "wav", "m4a", "mp4", "webm", "woff", "woff2", "ttf", "otf",
        "atlas", "skel", "bin", "wasm", "txt", "xml", "plist", "fnt",
    )

    fun isBlocked(extension: String): Boolean = extension.lowercase() in blocked

    fun isAllowed(extension: String): Boolean = extension.lowercase() in allowed
}
