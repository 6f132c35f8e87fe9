/*
 * Turns each sign-in result into a LoginResult state on the splash view model's shared flow,
 * keeping only the success flag and the response data.
 */
package com.game.fortune.splash

import kotlinx.coroutines.flow.FlowCollector
import unnamed.LoginResponse
import unnamed.Resource

class LoginResultCollector(private val viewModel: SplashViewModel) :
    FlowCollector<Resource<LoginResponse>> {
    /**
     * Collecting a flow with this object publishes every emitted result through handleLoginResult.
     */
    override suspend fun emit(value: Resource<LoginResponse>) {
        handleLoginResult(value)
    }

    suspend fun handleLoginResult(result: Resource<LoginResponse>) {
        viewModel.sendEvent(viewModel.mutableState, SplashViewModel.State.LoginResult(result.success, result.data))
    }

}
