package unnamed

/** The session values of the app (the domain config address is domainConfigUrl) */
typealias UserSession = AppSettings
