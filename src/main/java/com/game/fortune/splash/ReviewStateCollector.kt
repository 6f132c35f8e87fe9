/*
 * Publishes each fetched review flag as an UpdateReviewState event on the splash view model, then
 * stores the flag in shared preferences when the fetch succeeded with data.
 */
package com.game.fortune.splash

import androidx.core.content.edit
import com.game.common.config.Config
import kotlinx.coroutines.flow.FlowCollector
import unnamed.Resource

class ReviewStateCollector(private val viewModel: SplashViewModel) : FlowCollector<Resource<Int>> {
    override suspend fun emit(value: Resource<Int>) {
        handleReviewState(value)
    }

    suspend fun handleReviewState(result: Resource<Int>) {
        // The event goes out even on failure, carrying whatever data the failed result holds, so
        // observers see every attempt.
        viewModel.sendEvent(
            viewModel.mutableState,
            SplashViewModel.State.UpdateReviewState(result.data)
        )
        // Store a successfully fetched review flag in the shared preferences
        if (result.success && result.data != null) {
            Config.instance.preferences.edit {
                // The !! is needed because data belongs to another class and may not be smart-cast
                // by the null check above.
                putInt("com.fortune.key.review_state", result.data!!)
            }
        }
    }

}
