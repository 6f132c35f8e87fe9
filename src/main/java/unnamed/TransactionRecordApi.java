package unnamed;

import com.game.common.http.HttpManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TransactionRecordApi extends ServiceFactory {

    @Nullable
    public final Object fetchRecordPage(
            int itype,
            int timeType,
            int isuccess,
            int currentPage,
            int pageSize,
            @NotNull ba0<? super ApiResult<PageRecord<CashRecord>>> continuation
    ) {
        // Fails before any request is built if CashRecordService is not an interface.
        if (!CashRecordService.class.isInterface()) {
            throw new IllegalArgumentException("The specified Class object is not an interface type.");
        }
        // The five parameters go out under these exact key names, which the service must match.
        // The result arrives through the continuation, so the return type is Object.
        return HttpManager.Companion.getInstance()
                .create(CashRecordService.class)
                .getCashRecordPage(kotlin.collections.d.W(
                        qq4.a("itype", ps.f(itype)),
                        qq4.a("timeType", ps.f(timeType)),
                        qq4.a("isuccess", ps.f(isuccess)),
                        qq4.a("currentPage", ps.f(currentPage)),
                        qq4.a("pageSize", ps.f(pageSize))
                ), continuation);
    }
}
