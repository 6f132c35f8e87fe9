package unnamed

/** The session values of the app (the domain config address is userName) */
typealias UserSession = AppConfig2
