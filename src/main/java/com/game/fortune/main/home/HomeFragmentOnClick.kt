/*
 * Handles a click on a home screen control by comparing the view id against known ids and acting
 * on the first match. Most ids start a container screen. The two category arrows scroll the
 * fragment's category list by one item and refresh the arrows. An id that matches nothing does
 * nothing beyond the optional click sound.
 */
package com.game.fortune.main.home

import android.view.View
import com.game.common.config.Config
import com.game.fortune.R
import com.game.fortune.container.ContainerActivity
import com.game.fortune.container.ContainerTranslucentActivity
import unnamed.SoundEffects

class HomeFragmentOnClick(private val clickedView: View, private val fragment: HomeFragment) :
    Function0<Unit> {
    override fun invoke() {
        if (!Config.getInstance().isRsEnabled) {
            SoundEffects.onButtonClick()
        }
        val clickedId = clickedView.id
        if (clickedId == R.id.home_user_info_container) {
            ContainerActivity.startPersonal(fragment.context)
            return
        }

        if (clickedId == R.id.home_action_add_money) {
            ContainerActivity.startRecharge(fragment.context)
            return
        }

        if (clickedId == R.id.home_action_service) {
            ContainerActivity.startSupport(fragment.context)
            return
        }

        if (clickedId == R.id.home_action_message) {
            ContainerActivity.startMailbox(fragment.context)
            return
        }

        if (clickedId == R.id.home_action_signin) {

            // Sign-in opens in the regular container when isRsEnabled is true and in the
            // translucent one otherwise.
            if (Config.getInstance().isRsEnabled) ContainerActivity.startSignIn(fragment.context) else ContainerTranslucentActivity.startSignIn(
                fragment.context
            )
            return
        }

        if (clickedId == R.id.home_category_arrow_previous) {
            val layoutManager = fragment.categoryLayoutManager
            // Steps back from the first fully visible item, so 3 scrolls to 2. At 0, or when no
            // item is fully visible (-1), nothing happens.
            val position = layoutManager.findFirstCompletelyVisibleItemPosition()
            if (position > 0) {
                fragment.categoryList.smoothScrollToPosition(position - 1)
                fragment.updateCategoryArrows()
            }
            return
        } else if (clickedId == R.id.home_category_arrow_next) {
            val layoutManager = fragment.categoryLayoutManager
            val position = layoutManager.findLastCompletelyVisibleItemPosition()
            // Steps forward from the last fully visible item unless it is the final one. For
            // example, 4 with 6 items scrolls to 5.
            if (position < fragment.categoryLayoutManager.itemCount - 1) {
                fragment.categoryList.smoothScrollToPosition(position + 1)
                fragment.updateCategoryArrows()
            }
            return
        }

        if (clickedId == R.id.home_surprise_packages) {
            ContainerTranslucentActivity.startSurprise(fragment.context)
            return
        }

        if (clickedId == R.id.home_reward_center) {
            ContainerTranslucentActivity.startRewardCenter(fragment.context)
            return
        }
    }
}
