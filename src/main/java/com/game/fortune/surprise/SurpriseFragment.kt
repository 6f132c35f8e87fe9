/*
 * Shows the surprise packages with a countdown and lets the user pick one and start a recharge.
 * loadData dispatches queries to SurpriseViewModel. Replies come back through updateFlow in
 * observeStates, which caches packages and payment security in DataHolder and renders them. Submit
 * first requires passed payment security, then dispatches the selected amount. An
 * UpdateRechargeAction reply reaches doRecharge, which opens the payment flow and schedules a
 * package refresh.
 */
package com.game.fortune.surprise

import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import androidx.recyclerview.widget.RecyclerView
import com.game.common.AppsFlyerHelper
import com.game.common.base.BaseMVIFragment
import com.game.common.config.Config
import com.game.common.extension.countDownFlow
import com.game.common.extension.showToast
import com.game.common.mvi.observeEvent
import com.game.common.utils.NetworkMonitor
import com.game.fortune.DataHolder
import com.game.fortune.R
import com.game.fortune.container.ContainerTranslucentActivity
import com.game.fortune.surprise.SurpriseViewModel.SurpriseAction
import com.game.fortune.surprise.SurpriseViewModel.SurpriseUpdate.UpdatePaymentSecurity
import com.game.fortune.surprise.SurpriseViewModel.SurpriseUpdate.UpdateRechargeAction
import com.game.fortune.surprise.SurpriseViewModel.SurpriseUpdate.UpdateSurprisePackages
import com.game.fortune.utils.WebSocketHelper
import com.game.fortune.utils.formatCountdown
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch
import unnamed.PaymentLauncher
import unnamed.PaymentSecurity
import unnamed.RechargeOrder
import unnamed.SurpriseBonusAdapter
import unnamed.SurpriseItem
import unnamed.show
import unnamed.throttleClick

class SurpriseFragment : BaseMVIFragment<SurpriseViewModel>(), View.OnClickListener {

    /**
     * Kept so each new countdown cancels the previous one, and so onDestroyView can stop it.
     */
    private var countdownJob: Job? = null
    /**
     * Null until it is read from DataHolder or arrives in an UpdatePaymentSecurity update; while
     * it is null or not passed, submit opens the payment-security screen instead of recharging.
     */
    private var authInfo: PaymentSecurity? = null
    /**
     * Set by the adapter's selection listener and read twice: once for the recharge amount on
     * submit, and once for the analytics amount in doRecharge.
     */
    private var selectedPackage: SurpriseItem? = null
    private lateinit var tvTimeCountdown: TextView
    private val surpriseAdapter = SurpriseBonusAdapter(emptyList())

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_surprise
    }

    override fun getContentView(): View {
        return findView(R.id.surprise_list)
    }

    override fun initEvents() {
        super.initEvents()
        // Events posted elsewhere trigger refetches here: a payment-security change re-queries
        // authorization, and a successful deposit re-queries the packages.
        LiveEventBus.get<Any>("com.fortune.action.update_payment_security").observe(lifecycleOwner) {
            viewModel.dispatch(SurpriseAction.QueryPaymentSecurityAction)
        }
        LiveEventBus.get<Any>("com.fortune.action.deposit_successful").observe(lifecycleOwner) {
            viewModel.dispatch(SurpriseAction.QuerySurprisePackagesAction)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The countdown runs in the fragment's lifecycleScope, not the view's, so without this
        // cancel it would keep writing to tvTimeCountdown after the view is gone.
        countdownJob?.cancel()
    }

    override fun observeStates() {
        super.observeStates()
        observeEvent(viewModel.updateFlow, lifecycleOwner) {
            when (it) {
                is UpdateSurprisePackages -> {
                    val surprisePackageList = it.surprisePackages
                    // Cached so loadData can show the list at once the next time, before any reply
                    // arrives.
                    DataHolder.surprisePackages = surprisePackageList
                    // A null or empty list shows the empty state; showPackages must not get an
                    // empty list because it calls first().
                    if (surprisePackageList.isNullOrEmpty()) {
                        uiManager.showEmpty()
                    } else {
                        uiManager.showContent()
                        showPackages(surprisePackageList)
                    }
                }

                is UpdatePaymentSecurity -> {
                    authInfo = it.paymentSecurity
                    DataHolder.paymentSecurity = it.paymentSecurity
                }

                is UpdateRechargeAction -> {
                    doRecharge(it.rechargeOrder)
                }
            }
        }
    }

    override fun loadData() {
        if (NetworkMonitor.getInstance().isConnected()) {
            // Restores cached authorization so submit works before the payment-security query
            // replies.
            if (DataHolder.paymentSecurity != null) {
                authInfo = DataHolder.paymentSecurity
            }
            // A cached list is shown immediately; the loading state appears only when nothing is
            // cached.
            val isNotEmpty = !DataHolder.surprisePackages.isNullOrEmpty()
            if (isNotEmpty) {
                showPackages(DataHolder.surprisePackages ?: emptyList())
            }
            // The package query is skipped only when the flag is false, and the flag is then
            // forced to true. Example: if it starts false, the first load renders only the cache
            // and every later load queries.
            if (Config.getInstance().querySurprisePackagesOnLoad) {
                if (!isNotEmpty) {
                    uiManager.showLoading()
                }
                viewModel.dispatch(SurpriseAction.QuerySurprisePackagesAction)
            }
            viewModel.dispatch(SurpriseAction.QueryPaymentSecurityAction)
            Config.getInstance().querySurprisePackagesOnLoad = true
        } else {
            uiManager.showNetworkError()
        }
    }

    override fun initViews(rootView: View) {
        AppsFlyerHelper.logEvent("opensurprise")
        tvTimeCountdown = findView(R.id.surprise_time_countdown)
        surpriseAdapter.setOnSelectedListener { item -> selectedPackage = item }
        findView<RecyclerView>(R.id.surprise_list).adapter = surpriseAdapter
        findView<View>(R.id.surprise_help).setOnClickListener(this)
        findView<View>(R.id.surprise_close).setOnClickListener(this)
        findView<View>(R.id.surprise_submit).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        v.throttleClick {
            when (v.id) {
                R.id.surprise_close -> activity?.finish()
                R.id.surprise_help -> SurpriseRuleDialog(context).show()
                R.id.surprise_submit -> {
                    // The != true check covers both a null authInfo and one that has not passed.
                    if (authInfo?.isPassed() != true) {
                        ContainerTranslucentActivity.startPaymentSecurity(context, authInfo)
                        return@throttleClick
                    }
                    val surpriseItem = selectedPackage
                    // A zero amount is treated the same as no selection and only shows a toast.
                    if (surpriseItem == null || surpriseItem.imoney == 0.0) {
                        showToast(context, getString(R.string.recharge_select_tips))
                    } else {
                        viewModel.dispatch(SurpriseAction.RechargeAction(surpriseItem.imoney))
                    }
                }
            }
        }
    }

    private fun doRecharge(rechargeOrder: RechargeOrder) {
        PaymentLauncher.launch(context, rechargeOrder)
        // Reads selectedPackage at callback time, so the logged amount may be null if nothing is
        // selected then.
        AppsFlyerHelper.logEvent("submitsurprise", mapOf("amount" to selectedPackage?.imoney))
        // Waits 1 s, then suspends until the fragment is resumed, so the refresh happens once the
        // user returns from the payment screen.
        lifecycleScope.launch {
            delay(1000)
            lifecycle.withResumed {
                viewModel.dispatch(SurpriseAction.QuerySurprisePackagesAction)
            }
        }
        WebSocketHelper.connect()
        WebSocketHelper.enqueueSocketWorker()
    }

    private fun showPackages(surprisePackages: List<SurpriseItem>) {
        surpriseAdapter.refresh(surprisePackages)
        findView<View>(R.id.surprise_info).show()
        findView<View>(R.id.surprise_submit).show()
        // Only the first package's remainTimeStamp drives the timer; both callers pass a non-empty
        // list.
        startCountdown(surprisePackages.first().remainTimeStamp)
    }

    private fun startCountdown(countdown: Long) {
        countdownJob?.cancel()
        // Ticks every 1000 ms. The first callback writes each non-negative tick, the second writes
        // the full starting value, and the third re-queries the packages, which restarts the timer
        // through showPackages.
        countdownJob = countdown.countDownFlow(1000, {
            if (it >= 0) {
                tvTimeCountdown.text = it.formatCountdown()
            }
        }, {
            tvTimeCountdown.text = countdown.formatCountdown()
        }, {
            viewModel.dispatch(SurpriseAction.QuerySurprisePackagesAction)
        }).launchIn(lifecycleScope)
    }
}
