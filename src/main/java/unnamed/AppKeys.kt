package unnamed

/** The SDK keys of the app, held in [AppSettings] */
object AppKeys {
    val appsFlyerKey: String
        get() = AppSettings.appsFlyerKey
}
