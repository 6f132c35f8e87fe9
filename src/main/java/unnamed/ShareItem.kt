package unnamed

/** A way to share the invite link: shareName "facebook", "whatsapp", "other" or "copy" */
data class ShareItem(
    val shareName: String? = null,
    val shareText: String? = null,
    val urlLink: String? = null,
)
