/*
 * Runs a fortune wheel screen: it binds a WheelConfig (from the DataHolder cache or the view
 * model) to the wheel slots, spin counter, claim progress bar and countdown, and reacts to
 * WheelViewModel updates. A spin goes from a click to a WheelActionSpin request; the returned
 * config is parked in pendingConfig while WheelRotate animates, then onSpinFinished highlights the
 * winning slot, may show the result dialog and binds the parked config. Each bindConfig restarts
 * the countdown, and a finished countdown queries the config again unless a spin is still
 * animating.
 */
package com.game.fortune.wheel

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.game.common.base.BaseMVIFragment
import com.game.common.config.Config
import com.game.common.extension.countDownFlow
import com.game.common.extension.prependCurrency
import com.game.common.extension.formatNumber
import com.game.common.extension.parseHtml
import com.game.common.mvi.observeEvent
import com.game.common.statuslayout.StatusLayoutManager
import com.game.common.statuslayout.StatusViews
import com.game.fortune.DataHolder
import com.game.fortune.R
import com.game.fortune.container.ContainerTranslucentActivity
import com.game.fortune.main.invite.InviteShareAdapter
import com.game.fortune.utils.formatCountdown
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import unnamed.WheelConfig
import unnamed.WheelRecordAdapter
import unnamed.throttleClick
import unnamed.setUnderlined
import unnamed.show
import kotlin.math.roundToInt

class WheelFragment : BaseMVIFragment<WheelViewModel>(), View.OnClickListener {

    /**
     * Filled in initViews from the WheelValueItem children of the wheel in child order, so index i
     * here is the slot that receives wheelShow[i] and that bingoPosition i points at.
     */
    private val wheelValueItems by lazy { mutableListOf<WheelValueItem>() }
    private val inviteShareAdapter by lazy { InviteShareAdapter(emptyList()) }
    private val wheelRecordAdapter by lazy { WheelRecordAdapter(emptyList()) }
    /**
     * Mirrors igiftNoNum from the last bound config; rotateWheel only shows a decremented copy and
     * never writes this field.
     */
    private var spinCount: Int = 0
    private var countdownJob: Job? = null
    /**
     * Last tick value; onSpinFinished and the countdown's onFinish read it to decide whether the
     * config must be queried again.
     */
    private var countdownMillis: Long = 0L
    private var isSpinning: Boolean = false
    private var wheelConfig: WheelConfig? = null
    /**
     * Config returned by a spin, kept until the animation ends so that the new amounts and the
     * result appear only after the wheel stops.
     */
    private var pendingConfig: WheelConfig? = null
    /**
     * Slot highlighted for the last result; its highlight is cleared when the next spin result
     * arrives.
     */
    private var currentItem: WheelValueItem? = null
    private var wheelShow: List<WheelConfig.WheelValue>? = null

    // views
    private lateinit var actionSpin: View
    private lateinit var actionClaim: View
    private lateinit var wheelRotate: WheelRotate
    private lateinit var spinCountText: TextView
    private lateinit var forFreeAmount: TextView
    private lateinit var totalAmount: TextView
    private lateinit var leftClaimBonus: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var progressAmount: TextView
    private lateinit var countdownTime: TextView
    private lateinit var shareLayout: View

    override fun getContentLayoutId(): Int = R.layout.fragment_wheel

    override fun getContentView(): View = findView(R.id.wheel_receive_records)

    override fun createStatusLayoutManager(): StatusLayoutManager {
        return StatusViews.create(context)
            .setContentLayout(getContentView())
            .setEmptyTextRes(R.string.records_empty_tips)
            .setEmptyIcon(R.drawable.ic_status_empty_records)
            .setRetryListener(this@WheelFragment)
            .build()
    }

    override fun initViews(rootView: View) {
        actionSpin = findView(R.id.wheel_action_spin)
        actionClaim = findView(R.id.wheel_action_claim)
        wheelRotate = findView<WheelRotate>(R.id.wheel_rotate_wheel).apply {
            // 360 / 20f evaluates to 18 degrees.
            setOffsetAngle(360 / 20f)
            // Called by WheelRotate when the rotation ends, which drives the rest of the spin
            // flow.
            setRotateAction { onSpinFinished() }
        }
        wheelValueItems.clear()
        wheelValueItems.addAll(
            wheelRotate.children.filterIsInstance<WheelValueItem>().toList()
        )
        spinCountText = findView(R.id.wheel_spin_count)
        forFreeAmount = findView(R.id.wheel_for_free_amount)
        leftClaimBonus = findView(R.id.wheel_claim_bonus_left)
        totalAmount = findView(R.id.wheel_total_amount)
        progressBar = findView(R.id.wheel_progress_bar)
        progressAmount = findView(R.id.wheel_progress_value)
        countdownTime = findView(R.id.wheel_countdown)
        shareLayout = findView(R.id.wheel_share_layout)
        findView<RecyclerView>(R.id.wheel_receive_records).adapter = wheelRecordAdapter
        findView<RecyclerView>(R.id.wheel_share_list).adapter = inviteShareAdapter
        actionSpin.setOnClickListener(this)
        actionClaim.setOnClickListener(this)
        findView<View>(R.id.wheel_close).setOnClickListener(this)
        findView<View>(R.id.wheel_help).setOnClickListener(this)
        findView<View>(R.id.wheel_lottery_records).setOnClickListener(this)
        // setUnderlined comes from an extension imported from the unnamed package, so its effect
        // is not visible in this class.
        findView<TextView>(R.id.wheel_lottery_records).setUnderlined()
    }

    override fun loadData() {
        DataHolder.wheelConfig?.let {
            bindConfig(it)
        }
        // The cached config is bound on both sides of showLoading, so the wheel shows cached
        // values before any query returns.
        uiManager.showLoading()
        DataHolder.wheelConfig?.let {
            bindConfig(it)
        }
        // Without queryWheelConfigOnLoad the wheel shows only the cached config, if any.
        if (Config.instance.queryWheelConfigOnLoad) {
            viewModel.handleAction(WheelViewModel.WheelAction.QueryWheelConfig)
        }
        viewModel.handleAction(WheelViewModel.WheelAction.QueryInviteShare)
        viewModel.handleAction(WheelViewModel.WheelAction.QueryWheelReceiveRecords)
        // Records that the wheel screen has been opened in the shared Config instance.
        Config.instance.wheelOpened = true
    }

    override fun initEvents() {
        super.initEvents()
        viewModel.updateFlow.observeEvent(lifecycleOwner) {
            when (it) {
                is WheelViewModel.WheelUpdate.UpdateWheelConfig -> bindConfig(it.config)
                is WheelViewModel.WheelUpdate.UpdateActionSpin -> {
                    // A null config means the spin produced no result, so the button disabled in
                    // onClick is turned back on when spins remain.
                    if (it.config == null) {
                        actionSpin.isEnabled = spinCount > 0
                    } else {
                        pendingConfig = it.config
                        // Clears the previous result's highlight before the new rotation starts.
                        currentItem?.setWheelShaped(false)
                        rotateWheel()
                    }
                }

                is WheelViewModel.WheelUpdate.UpdateClaimBonus -> {
                    bindConfig(it.config)
                    // Asks other screens listening on this bus key to reload the user balance; the
                    // posted payload is an empty string.
                    LiveEventBus.get<Any>("com.fortune.action.update_user_balance").post("")
                }

                is WheelViewModel.WheelUpdate.UpdateInviteShare -> {
                    // The share section stays hidden when the list is empty.
                    if (it.shareInfos.isNotEmpty()) {
                        shareLayout.show()
                        inviteShareAdapter.refresh(it.shareInfos)
                    }
                }

                is WheelViewModel.WheelUpdate.UpdateWheelReceiveRecords -> {
                    // Either an empty or a null record list switches the status layout to its
                    // empty view.
                    if (it.records.isNullOrEmpty()) {
                        uiManager.showEmpty()
                    } else {
                        uiManager.showContent()
                        wheelRecordAdapter.refresh(it.records)
                    }
                }

                else -> {}
            }
        }
    }

    private fun onSpinFinished() {
        // Cleared first, so a countdown ending after this point can query again through its own
        // onFinish.
        isSpinning = false
        // Runs before bindConfig so that the result is read from the wheelShow chosen in
        // rotateWheel.
        showBingoResult()
        bindConfig(pendingConfig)
        // The countdown's onFinish skips its query while a spin is animating, so if time ran out
        // during the spin the query is made here instead.
        if (countdownMillis <= 0) {
            viewModel.handleAction(WheelViewModel.WheelAction.QueryWheelConfig)
        }
    }

    private fun showBingoResult() {
        if (pendingConfig?.bingoPosition == null) return
        // bingoPosition was just checked for null, so the 0 fallback is not reached.
        val position = pendingConfig?.bingoPosition ?: 0
        currentItem = wheelValueItems[position]
        currentItem?.setWheelShaped(true)
        wheelShow?.let {
            if (it.size > position) {
                val wheelValue = it[position]
                // Results whose wheel value has type 4 only get the slot highlight, with no
                // dialog.
                if (wheelValue.type != 4) {
                    WheelResultDialog(context).setWheelBonus(pendingConfig!!.bingoMoney)
                        .setWheelValue(wheelValue).show()
                }
            }
        }
    }

    private fun startCountdown(countdown: Long) {
        // Only one countdown runs at a time; each bind replaces the previous one.
        countdownJob?.cancel()
        countdownJob = countdown.countDownFlow(interval = 1000, onTick = {
            countdownMillis = it
            if (it > 0) {
                countdownTime.text = it.formatCountdown()
            }
        },
            onStart = {
                countdownMillis = countdown
                countdownTime.text = countdownMillis.formatCountdown()
            },
            onFinish = {
                if (!isSpinning && countdownMillis <= 0) {
                    viewModel.handleAction(WheelViewModel.WheelAction.QueryWheelConfig)
                }
            }).launchIn(lifecycleScope)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The flow is launched in the fragment's lifecycleScope, which outlives the view, and its
        // ticks write to countdownTime, so it is stopped with the view.
        countdownJob?.cancel()
    }

    override fun onClick(v: View) {
        // Every click handled here goes through throttleClick, so rapid repeated taps are filtered
        // before reaching the branches below.
        v.throttleClick {
            when (v.id) {
                R.id.wheel_close -> activity?.finish()
                R.id.wheel_help -> {
                    WheelRuleDialog(context).setDays(wheelConfig?.days ?: 0)
                        .setMinAmount(wheelConfig?.claimMinMoney ?: 0.0).show()
                }

                R.id.wheel_action_spin -> {
                    // Ignores the tap when no spins are left or no slot values are bound yet.
                    if ((wheelConfig?.igiftNoNum ?: 0) <= 0 || wheelShow.isNullOrEmpty()) {
                        return@throttleClick
                    }
                    // Disabled until UpdateActionSpin arrives, which keeps a second spin request
                    // from being sent while one is pending.
                    actionSpin.isEnabled = false
                    viewModel.handleAction(WheelViewModel.WheelAction.WheelActionSpin)
                }

                R.id.wheel_action_claim -> {
                    if (wheelConfig?.canClaim == true) {
                        viewModel.handleAction(WheelViewModel.WheelAction.WheelActionClaimBonus)
                    } else {
                        // When the config does not allow a claim, the tap only disables the button
                        // and sends nothing.
                        actionClaim.isEnabled = false
                    }
                }

                R.id.wheel_lottery_records -> {
                    ContainerTranslucentActivity.startWheelRecords(context)
                }
            }
        }
    }

    private fun rotateWheel() {
        pendingConfig?.let {
            // Slot values from the spin response replace wheelShow only when the response carries
            // any.
            if (it.hasValues()) {
                wheelShow = it.wheelShow
            }
            // Shown count is one less without touching the field; for example, 3 spins display as
            // 2 during the animation, and the next bind sets the real value.
            val spinCount = this.spinCount - 1
            spinCountText.text = spinCount.coerceAtLeast(0).toString()
            wheelRotate.rotateToIndex(it.bingoPosition ?: 0)
            isSpinning = true
        }
    }

    private fun bindConfig(config: WheelConfig?) {
        // A null config is replaced by a default WheelConfig, which is also written to the shared
        // DataHolder cache.
        wheelConfig = config ?: WheelConfig()
        DataHolder.wheelConfig = wheelConfig
        // Slots are rebound only when the server sends exactly one value per slot; otherwise the
        // previous slot values stay on screen.
        if (wheelConfig!!.hasValues() && wheelConfig!!.wheelShow!!.size == wheelValueItems.size) {
            wheelShow = wheelConfig!!.wheelShow!!
            wheelShow!!.forEachIndexed { index, value ->
                value.index = index
                wheelValueItems[index].setValue(value)
            }
        }
        spinCount = wheelConfig?.igiftNoNum ?: 0
        spinCountText.text = spinCount.coerceAtLeast(0).toString()

        val currentConfig = wheelConfig!!
        val maxMoney = currentConfig.claimMaxMoney
        val minMoney = currentConfig.claimMinMoney
        val nowMoney = currentConfig.claimNoMoney
        // Amount still needed to reach the claim minimum, floored at 0; for example, min 100 and
        // now 40 give 60, and now 120 gives 0.
        val increaseMoney = 0.0.coerceAtLeast(minMoney - nowMoney)
        actionClaim.isEnabled = currentConfig.canClaim
        actionSpin.isEnabled = currentConfig.igiftNoNum > 0
        totalAmount.text = formatNumber(maxMoney).prependCurrency()
        progressAmount.text = formatNumber(nowMoney).prependCurrency()
        // Percentage of the maximum already collected; for example, 45 of 60 gives 75.
        progressBar.progress = (100 * nowMoney / maxMoney).roundToInt()
        forFreeAmount.text = getString(R.string.wheel_for_free_amount).format(
            formatNumber(maxMoney).prependCurrency()
        )
        leftClaimBonus.text = getString(R.string.wheel_claim_bonus_left).format(
            formatNumber(increaseMoney).prependCurrency()
        ).parseHtml()
        // Restarts the countdown from the config's remaining time on every bind, including binds
        // after a spin or a claim.
        startCountdown(currentConfig.remainTimeStamp)
    }
}
