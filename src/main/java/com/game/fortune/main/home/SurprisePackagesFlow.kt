/*
 * Cold flow: each collection calls model.surprisePackages() once, emitting its result.
 */
package com.game.fortune.main.home

import kotlinx.coroutines.flow.flow

internal fun HomeViewModel.surprisePackagesFlow() = flow {
    emit(model.surprisePackages())
}
