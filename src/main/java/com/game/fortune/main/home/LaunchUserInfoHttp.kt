/*
 * Fetches user info on IO; upstream errors become an error Resource also handed to
 * UserInfoCollector.
 */
package com.game.fortune.main.home

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn

suspend fun HomeViewModel.launchUserInfoHttp() {
    userInfoFlow()
        .flowOn(Dispatchers.IO)
        .catch { emit(userInfoFailure(it)) }
        .collect(UserInfoCollector(this))
}
