package com.game.fortune.splash

import androidx.core.content.edit
import com.game.common.config.Config
import kotlinx.coroutines.flow.FlowCollector
import unnamed.Resource

class ReviewStateCollector(private val model: SplashViewModel) : FlowCollector<Resource<Int>> {
    override suspend fun emit(value: Resource<Int>) {
        handleReviewState(value)
    }

    suspend fun handleReviewState(result: Resource<Int>) {
        // The state is sent first, for failures too, so observers may get a null flag.
        model.sendEvent(
            model.mutableState,
            SplashViewModel.State.UpdateReviewState(result.data)
        )
        // Store a successfully fetched review flag in the shared preferences
        if (result.success && result.data != null) {
            val instance = Config.instance
            // core-ktx edit applies asynchronously by default, so the write may finish after this
            // returns.
            instance.preferences.edit {
                putInt("com.fortune.key.review_state", result.data!!)
            }
        }
    }

}
