package unnamed

/** The SDK keys of the app, held in [AppConfig2] */
object AppKeys {
    val appsFlyerKey: String
        get() = AppConfig2.token
}
