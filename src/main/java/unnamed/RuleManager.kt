/*
 * Singleton that keeps a set of activity embedding rules and forwards rule and split-listener
 * calls to the androidx.window ExtensionEmbeddingBackend. initialize parses rules from an XML
 * resource and hands them to setRules, which stores the set locally and pushes it to the backend.
 * addRule and removeRule change only the backend's rules. applyRules resets the backend to the
 * locally kept set, dropping such changes, while getRules reports the backend's current rules.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // the split backend and rule parser are internal to androidx.window

package unnamed

import android.app.Activity
import android.content.Context
import androidx.core.util.Consumer
import androidx.window.core.ExperimentalWindowApi
import androidx.window.embedding.EmbeddingRule
import androidx.window.embedding.ExtensionEmbeddingBackend
import androidx.window.embedding.SplitInfo
import androidx.window.embedding.SplitRuleParser
import java.io.IOException
import java.util.concurrent.Executor
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import org.xmlpull.v1.XmlPullParserException

/**
 * 分屏规则管理器
 */
@ExperimentalWindowApi
class RuleManager {
    companion object {
        @Suppress("PrivatePropertyName", "ConstPropertyName")
        private const val DEBUG = false

        /**
         * Volatile so the unlocked check in getInstance sees a fully published instance.
         */
        @Volatile
        private var instance: RuleManager? = null

        /**
         * Guards only the creation of the singleton.
         */
        private val L = ReentrantLock()

        @JvmStatic
        fun getInstance(): RuleManager {
            // 第一次检查
            if (instance == null) {
                // 加锁
                L.withLock {
                    // 第二次检查
                    if (instance == null) {
                        instance = RuleManager()
                    }
                }
            }
            return instance!!
        }

        /**
         * 依据xml资源初始化分屏规则库
         * @param context [Context]
         * @param resId xml资源Id
         */
        @JvmStatic
        @Throws(IOException::class, XmlPullParserException::class)
        fun initialize(context: Context, resId: Int) {
            val rules = SplitRuleParser().parseSplitRules(context, resId)
            // A null parse result becomes an empty set, which clears the backend's rules.
            getInstance().setRules(rules ?: emptySet())
        }
    }
    /**
     * Fetched once, when the singleton is constructed.
     */
    private val controller = ExtensionEmbeddingBackend.getInstance()

    private var rules: Set<EmbeddingRule> = emptySet()

    /**
     * set [rules] into [controller]
     */
    fun setRules(newRules: Set<EmbeddingRule>) {
        rules = newRules
        controller.setSplitRules(rules)
    }

    fun getRules() = controller.getSplitRules().toSet()

    fun addRule(rule: EmbeddingRule) {
        controller.registerRule(rule)
    }

    fun removeRule(rule: EmbeddingRule) {
        controller.unregisterRule(rule)
    }

    fun applyRules() {
        controller.setSplitRules(rules)
    }

    fun addSplitListener(activity: Activity, executor: Executor, consumer: Consumer<List<SplitInfo>>) {
        controller.registerSplitListenerForActivity(activity, executor, consumer)
    }

    fun removeSplitListener(consumer: Consumer<List<SplitInfo>>) {
        controller.unregisterSplitListenerForActivity(consumer)
    }

    /**
     * Returns the backend's split support, which does not depend on whether initialize or setRules
     * has run.
     */
    fun isInitialized() = controller.isSplitSupported()


}
