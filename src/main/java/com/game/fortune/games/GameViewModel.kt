/*
 * Turns game actions into background model calls and publishes their results as events. A
 * GameAction passed to handleAction selects one query method. That method runs the model call on
 * the IO dispatcher and turns any thrown exception into an error Resource. A private collector
 * then routes the result: successes become an UpdateEvent on updateChannel, and failures become a
 * MessageTips state on the inherited events flow.
 */
package com.game.fortune.games

import androidx.lifecycle.viewModelScope
import com.game.common.mvi.BaseViewModel
import com.game.fortune.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import unnamed.GameDetail
import unnamed.GameInfo
import unnamed.GameModel
import unnamed.PageRecord
import unnamed.Resource

/**
 * Model is expected to provide the updateFavorite and query calls used below, and subclasses may
 * extend GameAction and UpdateEvent with their own cases.
 */
open class GameViewModel<Model : GameModel> : BaseViewModel<Model>() {
    /**
     * Created with no replay and no extra buffer, so an event emitted while nothing collects
     * updateFlow is not kept for later collectors.
     */
    val updateChannel: MutableSharedFlow<UpdateEvent> = MutableSharedFlow()
    val updateFlow: SharedFlow<UpdateEvent> = updateChannel.asSharedFlow()

    /**
     * The base handling runs first, then game actions are dispatched; any other action is ignored
     * here.
     */
    override fun handleAction(action: BaseAction) {
        super.handleAction(action)
        when (action) {
            is GameAction.QueryGameDetail -> {
                queryGameDetail(gameInfo = action.gameInfo)
            }

            is GameAction.GameFavoriteAction -> {
                gameFavoriteAction(gameInfo = action.gameInfo)
            }

            is GameAction.QueryGameFavoriteIds -> {
                queryGameFavoriteIds()
            }

            is GameAction.QueryGameFavoriteList -> {
                queryGameFavoriteList(pageIndex = action.pageIndex)
            }

            else -> {}
        }
    }

    /**
     * 游戏大厅收藏
     */
    fun gameFavoriteAction(gameInfo: GameInfo) {
        // The flow emits once, either the model result or the error Resource from catch, so the
        // collector handles exactly one value per call.
        viewModelScope.launch {
            flow {
                // The Resource payload decides the new favorite flag in GameFavoriteCollector, not
                // the flag sent here.
                emit(model.updateFavorite(gameInfo.id, gameInfo.favorite))
            }.flowOn(Dispatchers.IO)
                .catch {
                    // catch only covers the upstream model call on IO, so an exception thrown
                    // inside the collector is not converted into an error Resource.
                    emit(Resource.error<Int>(it))
                }.collect(
                    GameFavoriteCollector(
                        gameInfo = gameInfo,
                        viewModel = this@GameViewModel,
                    )
                )
        }
    }

    /**
     * This is the only query of the four that applies showLoading, placed after catch so error
     * results also pass through it.
     */
    fun queryGameDetail(gameInfo: GameInfo) {
        viewModelScope.launch {
            flow {
                emit(model.queryGameDetail(gameInfo.id))
            }.flowOn(Dispatchers.IO)
                .catch {
                    emit(Resource.error<GameDetail>(it))
                }.showLoading()
                .collect(
                    QueryGameDetailCollector(
                        viewModel = this@GameViewModel,
                        gameInfo = gameInfo
                    )
                )
        }
    }

    fun queryGameFavoriteIds() {
        viewModelScope.launch {
            flow {
                emit(model.queryGameFavoriteIds())
            }.flowOn(Dispatchers.IO)
                .catch {
                    emit(Resource.error<List<String>>(it))
                }.collect(
                    QueryGameFavoriteIdsCollector(
                        viewModel = this@GameViewModel,
                    )
                )
        }
    }

    fun queryGameFavoriteList(pageIndex: Int) {
        viewModelScope.launch {
            flow {
                // The page size is fixed at 30; pageIndex is passed to the model unchanged.
                emit(model.queryGameFavoriteList(pageIndex, 30))
            }.flowOn(Dispatchers.IO)
                .catch {
                    emit(Resource.error<PageRecord<GameInfo>>(it))
                }.collect(
                    QueryGameFavoriteListCollector(
                        viewModel = this@GameViewModel,
                    )
                )
        }
    }

    private class GameFavoriteCollector(
        private val gameInfo: GameInfo,
        private val viewModel: GameViewModel<*>,
    ) : FlowCollector<Resource<Int>> {
        override suspend fun emit(value: Resource<Int>) {
            handleResult(resource = value)
        }

        private suspend fun handleResult(resource: Resource<Int>) {
            if (resource.isSuccess()) {
                // A payload of 0 marks the game as favorite, and any other value, for example 1,
                // clears the flag; the shared GameInfo is changed in place before the event is
                // sent.
                gameInfo.favorite = resource.data == 0
                // The flag is written to GameHelper before observers receive UpdateGameFavorite,
                // so observers that read GameHelper see the new value.
                GameHelper.setGameFavorite(gameInfo.id ?: "", gameInfo.favorite)
                viewModel.sendEvent(
                    viewModel.updateChannel,
                    UpdateEvent.UpdateGameFavorite(gameInfo = gameInfo)
                )
            } else {
                viewModel.sendEvent(
                    viewModel.events,
                    BaseViewModel.ViewState.MessageTips(resource.message, true)
                )
            }
        }
    }

    private class QueryGameDetailCollector(
        private val viewModel: GameViewModel<*>,
        private val gameInfo: GameInfo,
    ) : FlowCollector<Resource<GameDetail>> {
        override suspend fun emit(value: Resource<GameDetail>) {
            handleResult(resource = value)
        }

        private suspend fun handleResult(resource: Resource<GameDetail>) {
            // A success with null data is handled as a failure, so UpdateGameDetail always carries
            // non-null detail even though its field is nullable.
            if (resource.isSuccess() && resource.data != null) {
                viewModel.sendEvent(
                    viewModel.updateChannel,
                    UpdateEvent.UpdateGameDetail(gameInfo = gameInfo, gameDetail = resource.data)
                )
            } else {
                // Code 4001 shows the localized home_game_error_tips text; every other failure
                // shows the server message as it is.
                viewModel.sendEvent(
                    viewModel.events,
                    BaseViewModel.ViewState.MessageTips(
                        if (resource.code == 4001) viewModel.context.getString(R.string.home_game_error_tips) else resource.message,
                        true
                    )
                )
            }
        }
    }

    private class QueryGameFavoriteIdsCollector(
        private val viewModel: GameViewModel<*>,
    ) : FlowCollector<Resource<List<String>>> {
        override suspend fun emit(value: Resource<List<String>>) {
            handleResult(resource = value)
        }

        private suspend fun handleResult(resource: Resource<List<String>>) {
            if (resource.isSuccess()) {
                // The ids, possibly null, are stored in GameHelper first and then broadcast
                // unchanged.
                GameHelper.setFavoriteGameIds(list = resource.data)
                viewModel.sendEvent(
                    viewModel.updateChannel,
                    UpdateEvent.UpdateGameFavoriteIds(resource.data)
                )
            } else {
                viewModel.sendEvent(
                    viewModel.events,
                    BaseViewModel.ViewState.MessageTips(resource.message, true)
                )
            }
        }
    }

    private class QueryGameFavoriteListCollector(
        private val viewModel: GameViewModel<*>,
    ) : FlowCollector<Resource<PageRecord<GameInfo>>> {
        override suspend fun emit(value: Resource<PageRecord<GameInfo>>) {
            handleResult(resource = value)
        }

        private suspend fun handleResult(resource: Resource<PageRecord<GameInfo>>) {
            if (resource.isSuccess()) {
                viewModel.sendEvent(
                    viewModel.updateChannel,
                    UpdateEvent.UpdateGameFavoriteList(resource.data, true)
                )
            } else {
                // On failure, observers of updateFlow still get a list event with success false
                // and no page, followed by the message tip on events.
                viewModel.sendEvent(
                    viewModel.updateChannel,
                    UpdateEvent.UpdateGameFavoriteList(null, false)
                )
                viewModel.sendEvent(
                    viewModel.events,
                    BaseViewModel.ViewState.MessageTips(resource.message, true)
                )
            }
        }
    }

    /**
     * Open so that subclasses of GameViewModel can add actions, which reach their own handleAction
     * after this one ignores them.
     */
    open class GameAction : BaseAction() {
        data class GameFavoriteAction(val gameInfo: GameInfo) : GameAction()
        data class QueryGameDetail(val gameInfo: GameInfo) : GameAction()
        object QueryGameFavoriteIds : GameAction()
        data class QueryGameFavoriteList(val pageIndex: Int) : GameAction()
    }

    /**
     * Emitted only on updateChannel. Failures are signalled through events, except for the
     * favorite list, which also emits a failed UpdateGameFavoriteList.
     */
    open class UpdateEvent {
        data class UpdateGameDetail(
            val gameInfo: GameInfo,
            val gameDetail: GameDetail?
        ) : UpdateEvent()

        data class UpdateGameFavorite(val gameInfo: GameInfo) : UpdateEvent()
        data class UpdateGameFavoriteIds(val gameIds: List<String>?) : UpdateEvent()
        /**
         * success separates a failed load from a page whose data happened to be null.
         */
        data class UpdateGameFavoriteList(
            val pageRecord: PageRecord<GameInfo>?,
            val success: Boolean
        ) : UpdateEvent()
    }
}
