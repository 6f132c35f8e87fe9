/*
 * Fetches one page of cash records by sending five integer filter and paging values as a map to
 * the service built by HttpManager. It is a suspend-style call: the Continuation resumes the
 * caller with the ApiResult, and the returned Object is that call's immediate result.
 */
package unnamed;

import com.game.common.http.HttpManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TransactionRecordApi extends ServiceFactory {

    public final Object fetchRecordPage(
            int itype,
            int timeType,
            int isuccess,
            int currentPage,
            int pageSize,
            @NotNull kotlin.coroutines.Continuation<? super ApiResult<PageRecord<CashRecord>>> continuation
    ) {
        // Stops before any service is created if CashRecordService is not an interface.
        if (!CashRecordService.class.isInterface()) {
            throw new IllegalArgumentException("The specified Class object is not an interface type.");
        }
        // The map keys are the exact parameter names passed to getCashRecordPage; the ints are
        // boxed to fit Map<String, Object>.
        return HttpManager.Companion.getInstance()
                .create(CashRecordService.class)
                .getCashRecordPage(kotlin.collections.MapsKt.<String, Object>mapOf(
                        kotlin.TuplesKt.to("itype", kotlin.coroutines.jvm.internal.Boxing.boxInt(itype)),
                        kotlin.TuplesKt.to("timeType", kotlin.coroutines.jvm.internal.Boxing.boxInt(timeType)),
                        kotlin.TuplesKt.to("isuccess", kotlin.coroutines.jvm.internal.Boxing.boxInt(isuccess)),
                        kotlin.TuplesKt.to("currentPage", kotlin.coroutines.jvm.internal.Boxing.boxInt(currentPage)),
                        kotlin.TuplesKt.to("pageSize", kotlin.coroutines.jvm.internal.Boxing.boxInt(pageSize))
                ), continuation);
    }
}
