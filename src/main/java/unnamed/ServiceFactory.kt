/*
 * Base class with reified helpers that check the requested type is an interface, then build it
 * through HttpManager's singleton, optionally with a given base URL.
 */
package unnamed

import com.game.common.http.HttpManager

/**
 * 标记一个服务工厂
 *
 */
open class ServiceFactory {
    /**
     * 创建一个接口服务
     * @throws IllegalArgumentException
     */
    inline fun <reified T: Any> createService(): T {
        // The check runs before HttpManager is reached, so a class type fails with
        // IllegalArgumentException.
        if (!T::class.java.isInterface) {
            throw IllegalArgumentException("The specified Class object is not an interface type.")
        }
        return HttpManager.getInstance().create(T::class.java)
    }

    /**
     * 带参数的接口服务创建
     * @throws IllegalArgumentException
     */
    inline fun <reified T: Any> createServiceWithBaseUrl(baseUrl: String): T {
        if (!T::class.java.isInterface) {
            throw IllegalArgumentException("The specified Class object is not an interface type.")
        }
        return HttpManager.getInstance().createWithBaseUrl(baseUrl, T::class.java)
    }

}
