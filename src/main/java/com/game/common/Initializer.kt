package com.game.common

import android.annotation.SuppressLint
import android.app.Application
import android.os.StatFs
import android.util.Log
import java.io.File
import kotlin.math.min
import unnamed.AppLogger

object Initializer {

    const val MIN_CACHE_SIZE = 10L * 1024 * 1024 // 10 MB

    const val MAX_CACHE_SIZE = 250L * 1024 * 1024 // 250 MB

    class LogTree() : AppLogger.DebugTree() {


        @SuppressLint("LogNotTimber")
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {

            // Computed once per message, so every chunk of a split message shows the same caller.
            val caller = callerTag

            // Each chunk is prefixed with the caller on its own line.
            if (message.length < MAX_CHUNK_LENGTH) {
                if (priority == Log.ASSERT) {
                    Log.wtf(tag, caller + "\n" + message)
                } else {
                    Log.println(priority, tag, caller + "\n" + message)
                }
                return
            }

            // Split by line, then ensure each line can fit into Log's maximum length.
            var i = 0
            val length = message.length
            while (i < length) {
                var newline = message.indexOf('\n', i)
                newline = if (newline != -1) newline else length
                // The do-while runs at least once, so an empty line still logs one chunk with an
                // empty part.
                do {
                    val end = min(newline, i + MAX_CHUNK_LENGTH)
                    val part = message.substring(i, end)
                    if (priority == Log.ASSERT) {
                        Log.wtf(tag, caller + "\n" + part)
                    } else {
                        Log.println(priority, tag, caller + "\n" + part)
                    }
                    i = end
                } while (i < newline)
                // Skips the newline character itself.
                i++
            }
        }

        companion object {

            /** Number of stack elements skipped before looking for the caller */
            const val STACK_DEPTH = 5

            /** Maximum length of a single logged chunk */
            const val MAX_CHUNK_LENGTH = 4000

            /**
             * Describes the calling code as `Class.method(File:line)`, or an empty string
             * when no caller is found.
             */
            val callerTag: String
                get() {
                    val element = callerStackTrace
                        ?: return ""

                    // Strip the package name.
                    var tag = element.className
                    // lastIndexOf returns -1 when there is no dot, so the whole class name is
                    // kept.
                    tag = tag.substring(tag.lastIndexOf(".") + 1)

                    return String.format("%s.%s%s", tag, element.methodName, getLocation(element))
                }

            /**
             * Extract the [StackTraceElement] that represents the caller of the logger.
             */
            private val callerStackTrace: StackTraceElement?
                get() {
                    val stackTrace = Thread.currentThread().stackTrace

                    // The returned index already points at the caller.
                    val index = findCallerIndex(stackTrace, AppLogger::class.java)
                    return if (index == -1) null else stackTrace[index]
                }

            /** Describes the source location of the given stack frame */
            private fun getLocation(element: StackTraceElement): String {
                val fileName = element.fileName
                val lineNumber = element.lineNumber

                return if (element.isNativeMethod) {
                    "(Native Method)"
                } else if (fileName != null && lineNumber >= 0) {
                    String.format("(%s:%d)", fileName, lineNumber)
                } else if (fileName != null) {
                    String.format("(%s)", fileName)
                } else {
                    "(Unknown Source)"
                }
            }

            /**
             * Returns the index of the frame following the Timber dispatch frame, or -1 if none is found.
             */
            private fun findCallerIndex(elements: Array<StackTraceElement>, logClass: Class<*>): Int {
                // Frames before STACK_DEPTH are never checked.
                var index = STACK_DEPTH
                while (index < elements.size) {
                    val className = elements[index].className
                    // Skip consecutive frames of the logger class itself.
                    if (logClass == AppLogger::class.java && index < elements.size - 1) {
                        val next = index + 1
                        if (elements[next].className == AppLogger::class.java.name) {
                            index = next
                            continue
                        }
                    }
                    if ("timber.log.Timber\$1" == className) {
                        index++
                        return index
                    }
                    index++
                }
                return -1
            }
        }

    }

    /**
     * 初始化日志
     */
    fun plantLogTree() {
        AppLogger.plant(LogTree())
    }

    /**
     * Reads the application on first access only, so ApplicationHelper.application must already be
     * set by then.
     */
    private val contextLazy by lazy {
        ApplicationHelper.application
    }

    val context: Application
        get() = contextLazy

    /**
     * 初始化阶段前置
     */
    fun onPreInit() {}

    /**
     * 初始化阶段后置
     */
    fun onPostInit() {}

    /**
     * 计算缓存大小
     */
    fun calculateCacheSize(cacheDir: File): Long {
        return try {
            // StatFs fails on a path it cannot stat, and the catch below then returns the minimum.
            val stat = StatFs(cacheDir.absolutePath)
            val totalBlocks = stat.blockCountLong
            val blockSize = stat.blockSizeLong
            // Uses 2% of the total space, not the free space. A 64 GB volume gives about 1.28 GB,
            // which is clamped to 250 MB. A 256 MB volume gives about 5 MB, which is raised to 10
            // MB.
            val availableSize = (totalBlocks * 0.02f * blockSize).toLong()
            // Ensure cache size is between MIN_CACHE_SIZE and MAX_CACHE_SIZE
            availableSize.coerceIn(MIN_CACHE_SIZE, MAX_CACHE_SIZE)
        } catch (e: Exception) {
            MIN_CACHE_SIZE // Default to minimum size if an error occurs
        }
    }

}
