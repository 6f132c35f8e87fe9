/*
 * Shows the support question list, filling it from a cache in DataHolder and from a query sent
 * through SupportViewModel. loadData shows the cached list at once when there is one, and a
 * loading view otherwise, before sending the query. Results come back through the state observer
 * registered in initEvents, which updates the cache and redraws the list. When the device is
 * offline no query is sent and only the contact-us footer is added. onDestroyView clears the
 * expanded flags in the cache so the next view starts collapsed.
 */
package com.game.fortune.support

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.game.common.base.BaseMVIFragment
import com.game.common.config.Config
import com.game.common.mvi.observeEvent
import com.game.common.utils.NetworkMonitor
import com.game.fortune.DataHolder
import com.game.fortune.R

class SupportFragment : BaseMVIFragment<SupportViewModel>() {

    private val supportAdapter by lazy { SupportAdapter(emptyList()) }

    override fun getContentLayoutId() = R.layout.fragment_support

    override fun getContentView() = findView(R.id.support_question_list) as View

    override fun initViews(rootView: View) {
        findView<RecyclerView>(R.id.support_question_list).adapter = supportAdapter
    }

    override fun loadData() {
        if (NetworkMonitor.instance.isConnected()) {
            if (DataHolder.customerQuestions.isNullOrEmpty()) {
                uiManager.showLoading()
            } else {
                // The footer is added after refresh so that it sits at the end of the list.
                supportAdapter.refresh(DataHolder.customerQuestions)
                supportAdapter.addFooter()
            }
            viewModel.handleAction(
                SupportViewModel.SupportAction.QuerySupport(with(Config.instance) {
                    // This mirrors sourceType in CustomerServiceDialog: 0 with no token, 2 with a
                    // token and isRsEnabled, otherwise 1.
                    when {
                        !hasAccessToken() -> 0
                        isRsEnabled -> 2
                        else -> 1
                    }
                })
            )
        } else {
            supportAdapter.addFooter()
        }
    }

    override fun initEvents() {
        super.initEvents()

        observeEvent(viewModel.state, lifecycleOwner) {
            when (it) {
                is SupportViewModel.SupportState.UpdateSupport -> {
                    uiManager.showContent()
                    // A null or empty result keeps whatever list is already shown and cached; the
                    // list is shown again so that it ends in one footer.
                    if (!it.questions.isNullOrEmpty()) {
                        DataHolder.customerQuestions = it.questions
                    }
                    supportAdapter.refresh(DataHolder.customerQuestions)
                    supportAdapter.addFooter()
                }

                else -> {}
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // QuestionDelegate changes expanded on these cached objects, so both the categories and
        // their sub items are reset here.
        DataHolder.customerQuestions?.forEach { category ->
            category.expanded = false
            category.sub?.forEach {
                it.expanded = false
            }
        }
    }
}
