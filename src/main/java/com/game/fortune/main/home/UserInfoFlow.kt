/*
 * Cold flow: each collection calls model.userInfo() once; thrown exceptions propagate downstream.
 */
package com.game.fortune.main.home

import kotlinx.coroutines.flow.flow

internal fun HomeViewModel.userInfoFlow() = flow {
    emit(model.userInfo())
}
