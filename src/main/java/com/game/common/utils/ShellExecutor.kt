/*
 * Runs one or more command lines by starting a sh or su process, writing each command and a
 * newline to its stdin, then an exit line. It can optionally read stdout and stderr before waiting
 * for the exit code. Every public execute variant turns its arguments into an array and passes
 * them to runCommandsWithOptions, which returns a CommandResult rather than throwing for ordinary
 * exceptions. Each call starts and destroys its own process, so calls share no state.
 */
package com.game.common.utils

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader

/**
 * 通用的 shell 命令执行器
 *
 * 支持普通权限执行和 root 权限执行
 * 支持单条或多条命令执行
 * 返回执行结果和输出信息
 */
object ShellExecutor {

    const val SU = "su"
    const val SH = "sh"
    const val EXIT_COMMAND = "exit\n"
    const val NEWLINE = "\n"

    val isRootAvailable: Boolean
        get() {
            // Root counts as available only if su starts and exits with code 0. Output is not read
            // here.
            val result = executeWithOptions("echo root", asRoot = true, captureOutput = false)
            return result.exitCode == 0
        }

    fun execute(command: String, asRoot: Boolean): CommandResult {
        return runCommandsWithOptions(arrayOf(command), asRoot, captureOutput = true)
    }

    fun executeWithOptions(
        command: String,
        asRoot: Boolean,
        captureOutput: Boolean
    ): CommandResult {
        return runCommandsWithOptions(arrayOf(command), asRoot, captureOutput)
    }

    fun executeAll(
        commands: List<String>?,
        asRoot: Boolean
    ): CommandResult {
        // A null list becomes a null array, which runCommandsWithOptions answers with exit code
        // -1.
        return runCommandsWithOptions(commands?.toTypedArray(), asRoot, captureOutput = true)
    }

    fun executeAllWithOptions(
        commands: List<String>?,
        asRoot: Boolean,
        captureOutput: Boolean
    ): CommandResult {
        return runCommandsWithOptions(commands?.toTypedArray(), asRoot, captureOutput)
    }

    /**
     * 执行命令并返回结果
     *
     * @param commands      要执行的命令
     * @param asRoot        是否以 root 权限执行
     * @param captureOutput 是否读取标准输出和错误输出
     * @return 命令执行结果
     */
    @JvmOverloads
    fun runCommandsWithOptions(
        commands: Array<String>?,
        asRoot: Boolean,
        captureOutput: Boolean = true
    ): CommandResult {
        // Null or empty input skips process creation and yields exit code -1 with null output, the
        // same code an early failure leaves.
        if (commands.isNullOrEmpty()) {
            return CommandResult(-1, null, null)
        }

        var process: Process? = null
        var output: String? = null
        var errorOutput: String? = null
        var exitCode = -1

        try {
            // 启动进程
            process =
                Runtime.getRuntime().exec(if (asRoot) SU else SH)

            // 写入命令
            DataOutputStream(process.outputStream).use { outputStream ->
                for (command in commands) {
                    // toByteArray encodes the command with the default charset. writeBytes writes
                    // only the low byte of each char, which is enough for the ASCII newline and
                    // exit line.
                    outputStream.write(command.toByteArray())
                    outputStream.writeBytes(NEWLINE)
                    outputStream.flush()
                }
                // The exit line ends the shell after the last command, and leaving use closes
                // stdin. Without these, the shell would keep waiting for input and waitFor would
                // not return.
                outputStream.writeBytes(EXIT_COMMAND)
                outputStream.flush()
            }

            // 读取输出（如果需要）: read before the wait, as a command blocks once its pipe is full
            if (captureOutput) {
                // readText blocks until the stream ends, which happens once the shell exits.
                output = BufferedReader(InputStreamReader(process.inputStream)).readText()
                errorOutput = BufferedReader(InputStreamReader(process.errorStream)).readText()
            }

            // 等待执行完成
            exitCode = process.waitFor()
            // destroy after waitFor releases the finished process's streams.
            process.destroy()
        } catch (e: Exception) {
            process?.destroy()
            // On an ordinary exception, the exit code stays -1 unless waitFor had already
            // returned. Any stdout already read is kept, but stderr is reported as null.
            return CommandResult(exitCode, output, null)
        } catch (e: Throwable) {
            process?.destroy()
            // Throwables that are not Exceptions are rethrown after the process is killed.
            throw e
        }
        return CommandResult(exitCode, output, errorOutput)
    }

    /**
     * 命令执行结果封装类
     */
    class CommandResult(
        var exitCode: Int
    ) {
        var output: String? = null
        var errorOutput: String? = null

        /**
         * Lets callers set both outputs in one call. The primary constructor leaves them null.
         */
        constructor(exitCode: Int, output: String?, errorOutput: String?) : this(exitCode) {
            this.output = output
            this.errorOutput = errorOutput
        }

        val isSuccess: Boolean
            /**
             * 是否执行成功
             *
             * @return 退出码为 0 表示成功
             */
            get() = exitCode == 0
    }
}
