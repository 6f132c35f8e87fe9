/*
 * Hands each challenge to okhttp's java.net authenticator. A null result means no credentials were
 * found, and okhttp then gives up on the request.
 */
package unnamed

import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Answers a challenge with the user name and password that java.net.Authenticator gives for it,
 * as Basic credentials; okhttp's own java.net authenticator does the work.
 */
class BasicAuthenticator : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? =
        okhttp3.Authenticator.JAVA_NET_AUTHENTICATOR.authenticate(route, response)
}
