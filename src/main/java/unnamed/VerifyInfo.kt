package unnamed

/** The server's answer to an SMS code request */
class VerifyInfo
