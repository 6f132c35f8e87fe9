package unnamed

/** The server's answer to a login check */
class CheckLoginResult
