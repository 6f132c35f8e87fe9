/*
 * Sends the app's login and registration calls through a LoginApi service made by the shared
 * HttpManager. Each method builds a string map of form fields and passes the caller's Continuation
 * straight to the matching suspend call, returning that call's result or suspension marker. The
 * inviteCode field is shared state: loadInviteCode fills it from preferences, and guestLogin and
 * registerWithCode send it under key ic, so call loadInviteCode first when a stored code should go
 * out. The guest and register calls also send attribution data serialized to JSON.
 */
package unnamed;

import com.game.common.AppsFlyerHelper;
import com.game.common.InstallReferrerHelper;
import com.game.common.config.Config;
import com.game.common.extension.GsonExKt;
import com.game.common.http.HttpManager;
import com.game.fortune.utils.ExtensionsKt;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AuthRepository extends ServiceFactory {

    @Nullable
    public String inviteCode;

    public final void loadInviteCode() {
        String conf = this.inviteCode;
        boolean isNullOrEmpty;
        // Null and zero length both count as missing, so a non-empty code already in memory is
        // kept and never replaced by the stored one.
        if (conf != null && conf.length() != 0) {
            isNullOrEmpty = false;
        } else {
            isNullOrEmpty = true;
        }
        if (isNullOrEmpty) {
            // The default is null, so with nothing stored the field stays null and later requests
            // send an empty ic.
            this.inviteCode = Config.Companion.getInstance().getPreferences().
                    getString("com.fortune.key.invite_code", null);
        }
    }

    public final Object googleLogin(@Nullable String googleUid, @Nullable String googleToken, @Nullable String email, @NotNull Continuation<? super ApiResult<LoginResponse>> continuation) {
        // create builds the service from an interface type, and this exception is raised only when
        // LoginApi is not an interface.
        if (!LoginApi.class.isInterface()) {
            throw new IllegalArgumentException("The specified Class object is not an interface type.");
        } else {
            LoginApi api = HttpManager.Companion.getInstance().create(LoginApi.class);
            Pair[] pairs = new Pair[3];
            // Null arguments become empty strings, so the map never holds a null value.
            pairs[0] = TuplesKt.to("googleUid", googleUid == null ? "" : googleUid);
            pairs[1] = TuplesKt.to("googleToken", googleToken == null ? "" : googleToken);
            pairs[2] = TuplesKt.to("email", email == null ? "" : email);
            return api.visitorSwitchGoogleLogin(MapsKt.mapOf(pairs), continuation);
        }
    }

    public final Object guestLogin(@NotNull Continuation<? super ApiResult<LoginResponse>> continuation) {
        if (!LoginApi.class.isInterface()) {
            throw new IllegalArgumentException("The specified Class object is not an interface type.");
        } else {
            LoginApi api = HttpManager.Companion.getInstance().create(LoginApi.class);
            // Conversion data from AppsFlyerHelper and install referrer parameters go as separate
            // JSON string arguments, not inside the field map.
            String conversionJson = GsonExKt.toJson(AppsFlyerHelper.INSTANCE.getConversionData());
            String referrerJson = GsonExKt.toJson(InstallReferrerHelper.INSTANCE.getReferrerParams());
            String code = this.inviteCode;
            return api.visitorLogin(conversionJson, referrerJson,
                    MapsKt.mapOf(TuplesKt.to("ic", code == null ? "" : code)), continuation);
        }
    }

    public final Object loginWithPassword(@Nullable String mobileNo, @Nullable String password, @NotNull Continuation<? super ApiResult<LoginResponse>> continuation) {
        if (!LoginApi.class.isInterface()) {
            throw new IllegalArgumentException("The specified Class object is not an interface type.");
        } else {
            LoginApi api = HttpManager.Companion.getInstance().create(LoginApi.class);
            Pair[] pairs = new Pair[2];
            // The number passes through strip0 before Encoder.encode, while the password is
            // encoded as given; neither gets the empty-string default used for the other fields.
            pairs[0] = TuplesKt.to("mobileNo", Encoder.encode(ExtensionsKt.strip0(mobileNo)));
            pairs[1] = TuplesKt.to("password", Encoder.encode(password));
            return api.visitorSwitchMobilePwdLogin(MapsKt.mapOf(pairs), continuation);
        }
    }

    public final Object registerWithCode(@Nullable String mobileNo, @Nullable String password, @Nullable String smsCode, @NotNull Continuation<? super ApiResult<LoginResponse>> continuation) {
        if (!LoginApi.class.isInterface()) {
            throw new IllegalArgumentException("The specified Class object is not an interface type.");
        } else {
            LoginApi api = HttpManager.Companion.getInstance().create(LoginApi.class);
            String conversionJson = GsonExKt.toJson(AppsFlyerHelper.INSTANCE.getConversionData());
            String referrerJson = GsonExKt.toJson(InstallReferrerHelper.INSTANCE.getReferrerParams());
            Pair[] pairs = new Pair[4];
            pairs[0] = TuplesKt.to("mobileNo", Encoder.encode(ExtensionsKt.strip0(mobileNo)));
            pairs[1] = TuplesKt.to("password", Encoder.encode(password));
            pairs[2] = TuplesKt.to("yzm", Encoder.encode(smsCode));
            String code = this.inviteCode;
            pairs[3] = TuplesKt.to("ic", code == null ? "" : code);
            return api.visitorSwitchMobileAndPwdLoginWithHeaders(conversionJson, referrerJson, MapsKt.mapOf(pairs), continuation);
        }
    }

}
