package unnamed;

import com.game.common.http.HttpManager;
import com.game.fortune.DataHolder;
import com.game.fortune.utils.ExtensionsKt;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UserRemoteSource extends BaseRepository {

    @Nullable
    public final Object fetchCheckLogin(@NotNull ba0<? super ApiResult<CheckLoginResult>> continuation) {
        // Rejects a non-interface service type before any client is built from it; every method
        // here opens with this same guard.
        if (!UserService.class.isInterface()) {
            throw new IllegalArgumentException("The specified Class object is not an interface type.");
        }
        return HttpManager.Companion.getInstance().create(UserService.class).checkLogin(continuation);
    }

    @Nullable
    public final Object fetchHeaders(@NotNull ba0<? super ApiResult<? extends Map<String, String>>> continuation) {
        // The headers request goes to this base URL from DataHolder, not the one create() uses for
        // the other calls.
        String fileUrl = DataHolder.INSTANCE.getFileUrl();
        if (!UserService.class.isInterface()) {
            throw new IllegalArgumentException("The specified Class object is not an interface type.");
        }
        return HttpManager.Companion.getInstance().createWithBaseUrl(fileUrl, UserService.class).fetchHeaders(continuation);
    }

    @Nullable
    public final Object loginWithGoogle(@Nullable String googleUid, @Nullable String googleToken, @Nullable String email, @NotNull ba0<? super ApiResult<? extends Object>> continuation) {
        if (!UserService.class.isInterface()) {
            throw new IllegalArgumentException("The specified Class object is not an interface type.");
        }
        UserService userService = HttpManager.Companion.getInstance().create(UserService.class);
        // Null arguments become empty strings, so all three keys are always sent in the request
        // map.
        if (googleUid == null) {
            googleUid = "";
        }
        if (googleToken == null) {
            googleToken = "";
        }
        if (email == null) {
            email = "";
        }
        return userService.googleLogin(kotlin.collections.d.W(qq4.a("googleUid", googleUid),
                qq4.a("googleToken", googleToken), qq4.a("email", email)), continuation);
    }

    @Nullable
    public final Object loginWithMobile(@Nullable String mobileNo, @Nullable String verificationCode, @Nullable String password, @NotNull ba0<? super ApiResult<? extends Object>> continuation) {
        if (!UserService.class.isInterface()) {
            throw new IllegalArgumentException("The specified Class object is not an interface type.");
        }
        UserService userService = HttpManager.Companion.getInstance().create(UserService.class);
        // Nulls are not replaced here; each value is encoded, and the mobile number is formatted
        // before encoding.
        return userService.mobileLogin(kotlin.collections.d.W(
                qq4.a("mobileNo", Encoder.encode(ExtensionsKt.strip0(mobileNo))),
                qq4.a("yzm", Encoder.encode(verificationCode)),
                qq4.a("password", Encoder.encode(password))), continuation);
    }

    @Nullable
    public final Object updateAvatar(@Nullable String avatarId, @NotNull ba0<? super ApiResult<? extends Object>> continuation) {
        if (!UserService.class.isInterface()) {
            throw new IllegalArgumentException("The specified Class object is not an interface type.");
        }
        UserService userService = HttpManager.Companion.getInstance().create(UserService.class);
        if (avatarId == null) {
            avatarId = "";
        }
        // The key is sent exactly as spelled; renaming it changes the request field.
        return userService.updateAvatar(ga2.k(qq4.a("avaterId", avatarId)), continuation);
    }

    @Nullable
    public final Object updateNickname(@Nullable String nickname, @NotNull ba0<? super ApiResult<? extends Object>> continuation) {
        if (!UserService.class.isInterface()) {
            throw new IllegalArgumentException("The specified Class object is not an interface type.");
        }
        UserService userService = HttpManager.Companion.getInstance().create(UserService.class);
        if (nickname == null) {
            nickname = "";
        }
        return userService.updateNickname(ga2.k(qq4.a("nickname", nickname)), continuation);
    }
}
