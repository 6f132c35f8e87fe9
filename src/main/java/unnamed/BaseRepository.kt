package unnamed

import com.game.fortune.utils.strip0

/** A repository of the account pages, which all can send an SMS code */
open class BaseRepository : ServiceFactory() {

    /** Sends an SMS code for [captchaType] (a CaptchaType) to [mobileNo], sent encoded */
    suspend fun sendSms(mobileNo: String?, captchaType: Int): ApiResult<VerifyInfo> =
        createService<LoginApi>().sendSms(
            mapOf("mobileNo" to Encoder.encode(mobileNo.strip0()), "captchaType" to captchaType)
        )
}
