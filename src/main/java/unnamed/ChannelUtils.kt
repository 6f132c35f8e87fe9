package unnamed

import android.content.Context

/** The channel a piece of code runs on: the name of its process */
object ChannelUtils {
    fun getChannel(context: Context): String = ProcessFileUtils.currentProcessName(context)
}
