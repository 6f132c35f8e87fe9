package unnamed

import java.io.IOException
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * 授权验证
 */
fun interface Authenticator {

	/**
	 * Returns a request that includes a credential to satisfy an authentication challenge in `response`. Returns null if the challenge cannot be satisfied.
	 * <p>{@code null; 代表不进行重试}
	 */
	@Throws(IOException::class)
	fun authenticate(route: Route?, response: Response): Request?

	companion object {

		// Exposed as a static field to Java callers.
		@JvmField
		val NONE: Authenticator = NoOpAuthenticator()

		@JvmField
		val BASIC: Authenticator = BasicAuthenticator()

		/** 空对象一样的存在, 不做任何认证 */
		class NoOpAuthenticator : Authenticator {
			// Always null, so a challenge is never retried.
			override fun authenticate(route: Route?, response: Response): Request? = null
		}
	}
}
