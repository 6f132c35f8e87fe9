/*
 * Launches the chooser intent that the page's own file chooser parameters build, and turns the
 * result into a list of URIs, which is empty when the user cancels.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebChromeClient
import androidx.activity.result.contract.ActivityResultContract

/** Opens the chooser a web page's file input asks for; the result is the chosen files, or none */
class FileChooserContract : ActivityResultContract<WebChromeClient.FileChooserParams, List<Uri>>() {

    override fun createIntent(context: Context, input: WebChromeClient.FileChooserParams): Intent =
        input.createIntent()

    override fun parseResult(resultCode: Int, intent: Intent?): List<Uri> {
        if (resultCode != Activity.RESULT_OK) return emptyList()
        val clip = intent?.clipData
        // A multi-select result arrives in clipData, one URI per item. Otherwise the single result
        // is read from the intent, and a null result becomes an empty list.
        if (clip != null) return (0 until clip.itemCount).map { clip.getItemAt(it).uri }
        return WebChromeClient.FileChooserParams.parseResult(resultCode, intent)?.toList() ?: emptyList()
    }
}
