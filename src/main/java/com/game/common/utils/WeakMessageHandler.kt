package com.game.common.utils

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

class WeakMessageHandler private constructor(
    looper: Looper,
    delegate: MessageListener
) : Handler(looper) {
    /**
     * WeakMessageHandler 工厂，用于创建 WeakMessageHandler 实例
     * 提供了便捷的创建方法，支持指定 Looper 或使用主线程 Looper
     */
    companion object Factory {
        /**
         * 使用指定的 Looper 创建 WeakMessageHandler 实例
         *
         * @param looper   用于消息处理的 Looper，默认为主线程 Looper
         * @param delegate 消息处理的代理，使用弱引用持有
         * @return WeakMessageHandler 实例
         */
        fun create(looper: Looper = Looper.getMainLooper(), delegate: MessageListener): WeakMessageHandler {
            // The default Looper is the main one, the same as createOnMainLooper.
            return WeakMessageHandler(looper, delegate)
        }

        /**
         * 使用主线程 Looper 创建 WeakMessageHandler 实例
         *
         * @param delegate 消息处理的代理，使用弱引用持有
         * @return WeakMessageHandler 实例
         */
        fun createOnMainLooper(delegate: MessageListener): WeakMessageHandler {
            return WeakMessageHandler(Looper.getMainLooper(), delegate)
        }
    }

    /**
     * The listener is held weakly so pending messages do not keep it alive. Once it is collected,
     * messages are dropped silently.
     */
    private val delegateRef: WeakReference<MessageListener> = WeakReference(delegate)

    /**
     * 释放资源，移除所有消息和回调，并清空弱引用
     * 防止内存泄漏，确保不会在组件已销毁后继续处理消息
     */
    fun release() {
        // A null token removes every pending callback and message, not just those for one token.
        removeCallbacksAndMessages(null)
        delegateRef.clear()
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        // The listener is looked up per message, so after release() or collection this does
        // nothing.
        delegateRef.get()?.handleMessage(msg)
    }

    /**
     * 消息监听器接口，用于接收和处理 Handler 的消息
     * 实现此接口的类将能够处理来自 WeakMessageHandler 的消息
     */
    fun interface MessageListener {
        /**
         * 处理接收到的消息
         *
         * @param msg 接收到的消息对象
         */
        fun handleMessage(msg: Message)
    }
}
