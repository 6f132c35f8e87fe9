/*
 * Buffers the proof image in memory and posts it with the order id as one multipart request.
 */
package unnamed

import java.io.InputStream
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/** Uploads the payment proof (an image) of a recharge order */
class RechargeFeedbackModel : ServiceFactory() {

    suspend fun submitFeedback(orderId: String?, inputStream: InputStream): ApiResult<RechargeFeedbackResult> {
        // use closes the stream even when reading throws; the whole image is held in memory.
        val image = inputStream.use { it.readBytes() }.toRequestBody("image/*".toMediaType())
        return createService<CashRecordService>().submitRechargeFeedback(
            mapOf("orderId" to orderId.orEmpty()),
            MultipartBody.Part.createFormData("proof", "proof.jpg", image)
        )
    }
}
