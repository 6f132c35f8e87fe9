package unnamed

/** The server's answer to a submitted payment proof (the page reads nothing from it) */
class RechargeFeedbackResult
