/*
 * Sends user-account requests through a UserService client obtained from the shared HttpManager
 * instance: login check, header fetch, Google and mobile login, avatar and nickname updates, and
 * profile fetch. Each method hands the caller's Continuation straight to the service call, so each
 * acts as a suspending call that yields an ApiResult. fetchHeaders targets the file URL held in
 * DataHolder, and the others use the manager's default base URL. Request bodies are string-keyed
 * maps.
 */
package unnamed;

import com.game.common.http.HttpManager;
import com.game.fortune.DataHolder;
import com.game.fortune.utils.ExtensionsKt;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UserRemoteSource extends BaseRepository {

    @NotNull
    public final Object fetchCheckLogin(@NotNull Continuation<? super ApiResult<CheckLoginResult>> continuation) {
        // Every method opens with this guard: if UserService is not an interface,
        // IllegalArgumentException is thrown before any client is obtained or request sent.
        if (!UserService.class.isInterface()) {
            throw new IllegalArgumentException("The specified Class object is not an interface type.");
        }
        // The returned Object is either the ApiResult or a coroutine suspension marker, as usual
        // for a call that takes a Continuation.
        return HttpManager.Companion.getInstance().create(UserService.class).checkLogin(continuation);
    }

    @NotNull
    public final Object fetchHeaders(@NotNull Continuation<? super ApiResult<? extends Map<String, String>>> continuation) {
        // The file URL is read again on each call, so a change in DataHolder applies to the next
        // request.
        String fileUrl = DataHolder.INSTANCE.getFileUrl();
        if (!UserService.class.isInterface()) {
            throw new IllegalArgumentException("The specified Class object is not an interface type.");
        }
        // The client is built against the file URL here rather than the manager's default base
        // URL.
        return HttpManager.Companion.getInstance().createWithBaseUrl(fileUrl, UserService.class).fetchHeaders(continuation);
    }

    @NotNull
    public final Object loginWithGoogle(@Nullable String googleUid, @Nullable String googleToken, @Nullable String email, @NotNull Continuation<? super ApiResult<? extends Object>> continuation) {
        if (!UserService.class.isInterface()) {
            throw new IllegalArgumentException("The specified Class object is not an interface type.");
        }
        UserService userService = HttpManager.Companion.getInstance().create(UserService.class);
        // Each null argument is sent as an empty string, so the map always holds all three keys;
        // for example, a null email is sent as email mapped to an empty string.
        if (googleUid == null) {
            googleUid = "";
        }
        if (googleToken == null) {
            googleToken = "";
        }
        if (email == null) {
            email = "";
        }
        return userService.googleLogin(MapsKt.mapOf(TuplesKt.to("googleUid", googleUid),
                TuplesKt.to("googleToken", googleToken), TuplesKt.to("email", email)), continuation);
    }

    @NotNull
    public final Object loginWithMobile(@Nullable String mobileNo, @Nullable String verificationCode, @Nullable String password, @NotNull Continuation<? super ApiResult<? extends Object>> continuation) {
        if (!UserService.class.isInterface()) {
            throw new IllegalArgumentException("The specified Class object is not an interface type.");
        }
        UserService userService = HttpManager.Companion.getInstance().create(UserService.class);
        // Nulls are not defaulted here: each raw value goes to Encoder.encode, the phone number
        // after first passing through strip0, and verificationCode is sent under the key yzm.
        return userService.mobileLogin(MapsKt.mapOf(
                TuplesKt.to("mobileNo", Encoder.encode(ExtensionsKt.strip0(mobileNo))),
                TuplesKt.to("yzm", Encoder.encode(verificationCode)),
                TuplesKt.to("password", Encoder.encode(password))), continuation);
    }

    @NotNull
    public final Object updateAvatar(@Nullable String avatarId, @NotNull Continuation<? super ApiResult<? extends Object>> continuation) {
        if (!UserService.class.isInterface()) {
            throw new IllegalArgumentException("The specified Class object is not an interface type.");
        }
        UserService userService = HttpManager.Companion.getInstance().create(UserService.class);
        if (avatarId == null) {
            avatarId = "";
        }
        // The id is sent under the key avaterId, as an empty string when the caller passed null.
        return userService.updateAvatar(MapsKt.mapOf(TuplesKt.to("avaterId", avatarId)), continuation);
    }

    @NotNull
    public final Object updateNickname(@Nullable String nickname, @NotNull Continuation<? super ApiResult<? extends Object>> continuation) {
        if (!UserService.class.isInterface()) {
            throw new IllegalArgumentException("The specified Class object is not an interface type.");
        }
        UserService userService = HttpManager.Companion.getInstance().create(UserService.class);
        if (nickname == null) {
            nickname = "";
        }
        return userService.updateNickname(MapsKt.mapOf(TuplesKt.to("nickname", nickname)), continuation);
    }

    @NotNull
    public final Object fetchProfile(@NotNull Continuation<? super ApiResult<UserInfo>> continuation) {
        if (!UserService.class.isInterface()) {
            throw new IllegalArgumentException("The specified Class object is not an interface type.");
        }
        return HttpManager.Companion.getInstance().create(UserService.class).fetchProfile(continuation);
    }
}
