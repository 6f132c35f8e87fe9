package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

// The coroutine and flow steps of the verify view model, under the names it calls them by

object CoroutineDispatchers {
    fun io(): CoroutineDispatcher = Dispatchers.IO
}

/** An event flow with no replay: what is sent while nobody collects is lost */
fun <T> mutableEventFlow(): MutableSharedFlow<T> = MutableSharedFlow()

fun <T> MutableSharedFlow<T>.asEventFlow(): SharedFlow<T> = asSharedFlow()

fun CoroutineScope.launchJob(block: suspend CoroutineScope.() -> Unit): Job = launch(block = block)

fun <T> buildFlow(block: suspend FlowCollector<T>.() -> Unit): Flow<T> = flow(block)

fun <T> Flow<T>.onDispatcher(dispatcher: CoroutineDispatcher): Flow<T> = flowOn(dispatcher)

fun <T> Flow<T>.catchErrors(action: suspend FlowCollector<T>.(Throwable) -> Unit): Flow<T> = catch(action)

suspend fun <T> Flow<T>.collectWith(action: suspend (T) -> Unit) = collect { action(it) }

fun <A, B> pairOf(first: A, second: B): Pair<A, B> = Pair(first, second)
