/*
 * Shows the mailbox's messages in a RecyclerView and switches the base fragment's uiManager
 * between loading, empty, content and network-error screens. loadData checks connectivity and a
 * config flag, then either fakes an empty result or asks the view model for the list. The state
 * observer set up in initEvents then fills the adapter or shows the empty screen. Tapping a
 * message sends a read-state action to the view model.
 */
package com.game.fortune.mailbox

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.game.common.base.BaseMVIFragment
import com.game.common.config.Config
import com.game.common.mvi.observeEvent
import com.game.common.utils.NetworkMonitor
import com.game.fortune.R
import unnamed.MailboxAdapter
import unnamed.MessageInfo

class MailboxFragment : BaseMVIFragment<MailboxViewModel>() {
    override fun getContentView(): View {
        return findViewById(R.id.messages_list)
    }

    private lateinit var messagesList: RecyclerView

    private val mailboxAdapter: MailboxAdapter by lazy {
        MailboxAdapter(emptyList())
    }

    private var selectedMessage: MessageInfo? = null

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_mailbox
    }

    override fun initViews(rootView: View) {
        mailboxAdapter.setClickListener {
            selectMessage(it)
        }

        messagesList = (findViewById(R.id.messages_list) as RecyclerView).apply {
            adapter = mailboxAdapter
        }
    }

    override fun loadData() {
        if (NetworkMonitor.getInstance().isConnected) {
            if (!Config.getInstance().isRsEnabled) {
                uiManager.showLoading()
                // With the flag off, no query is made: loading shows for 1500 ms and is then
                // replaced by the empty screen.
                uiManager.getHandler().postDelayed({
                    uiManager.showEmpty()
                }, 1500)
            } else {
                uiManager.showLoading()
                viewModel.handleAction(MailboxViewModel.MailboxAction.QueryMessageList)
            }
        } else {
            uiManager.showNetworkError()
        }
    }

    override fun initEvents() {
        super.initEvents()

        viewModel.mailboxState.observeEvent(lifecycleOwner) {
            when (it) {
                is MailboxViewModel.MailboxState.UpdateMessageList -> {
                    // Null and empty lists both show the empty screen without refreshing the
                    // adapter, so it keeps any earlier items.
                    if (it.messageInfos.isNullOrEmpty()) {
                        uiManager.showEmpty()
                    } else {
                        uiManager.showContent()
                        mailboxAdapter.refresh(it.messageInfos)
                    }
                }

                is MailboxViewModel.MailboxState.UpdateMessageState -> {
                    // DO NOTHING
                }
            }
        }
    }

    private fun selectMessage(messageInfo: MessageInfo) {
        // Matching by id means repeated taps on the same message send only one read-state action.
        if (selectedMessage?.id == messageInfo.id) {
            return
        }

        selectedMessage = messageInfo
        viewModel.handleAction(MailboxViewModel.MailboxAction.UpdateMessageReadState(messageInfo.id))
    }
}
