/*
 * Runs a seven-day sign-in streak screen. loadData reads the player's saved streak dates and
 * ad-claim day from preferences, works out each day's state and the current day, and hands the
 * list to SignInAdapter. Tapping the current day's cell calls claimReward, which appends today,
 * saves the list, marks the cell signed, adds the bonus to CoinWallet, plays a coin animation and
 * posts a coin-update event. After its checks, the action button just disables itself, and the
 * close button finishes the activity.
 */
package com.game.fortune.main.bonus

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.edit
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.game.common.base.BaseFragment
import com.game.common.config.Config
import com.game.common.extension.withUserId
import com.game.fortune.R
import com.jeremyliao.liveeventbus.LiveEventBus
import unnamed.AppManager
import unnamed.AppUtils
import unnamed.CoinWallet
import unnamed.DateUtils
import unnamed.SoundEffects
import unnamed.SignInAdapter
import unnamed.SignInState
import unnamed.ViewClickUtils
import unnamed.throttleClick

class SignInFragment : BaseFragment(), View.OnClickListener {

    /**
     * Set in loadData as yyyyMMdd; while it is null or empty, claimReward records no date.
     */
    private var todayDate: String? = null

    private val adapter = SignInAdapter(emptyList())
    /**
     * Coins per streak day: index 0 is day 1 (250 coins) and index 6 is day 7 (1000); the seven
     * entries match the streak cap checked in loadData.
     */
    private val coinRewards = listOf(250, 500, 600, 700, 800, 900, 1000)
    /**
     * Dates already signed in this streak, oldest first; saved as one comma-joined string.
     */
    private val signedDays = mutableListOf<String>()
    private var currentDay: SignInState? = null // 当前可签或今日已签的那一天

    private var signedToday = false
    private var signedByAd = false

    private lateinit var signInAction: View
    private lateinit var signInCoinResult: TextView
    private lateinit var signInCoinAnimations: View

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_ads_signin
    }

    override fun initViews(rootView: View) {
        adapter.setOnDayClickListener { onSignInDayClick(it) }

        val signInDays = findViewById(R.id.sign_in_days) as RecyclerView
        // Three columns, with the lookup below giving the last cell the full row, so the seven
        // days lay out as two rows of three, then day 7 alone.
        val layoutManager = GridLayoutManager(signInDays.context, 3, GridLayoutManager.VERTICAL, false)
        layoutManager.spanSizeLookup = SpanSizeLookup(signInDays, layoutManager)
        signInDays.layoutManager = layoutManager
        signInDays.adapter = adapter

        signInCoinResult = findViewById(R.id.sign_in_coin_result) as TextView
        signInCoinResult.setTypeface(AppManager.getFont())
        signInCoinAnimations = findViewById(R.id.sign_in_coin_animations)

        signInAction = findViewById<View>(R.id.sign_in_action).apply {
            setOnClickListener(this@SignInFragment)
        }

        findViewById<View>(R.id.sign_in_close).apply {
            setOnClickListener(this@SignInFragment)
        }
    }

    override fun loadData() {
        // Cleared first so a repeated loadData does not append the saved dates twice.
        signedDays.clear()

        todayDate = DateUtils.formatNow("yyyyMMdd")

        // Both keys get the user id suffix, so each player keeps its own streak and ad day.
        val signInAdDate = Config.getInstance().preferences.getString("com.fortune.key.sign_in_ad_day".withUserId, null)
        val signedDaysStored = Config.getInstance().preferences.getString("com.fortune.key.sign_in_days".withUserId, null)?.split(",")

        // The stored streak is restored only if it is non-empty, has fewer than 7 entries, and its
        // last date is today or yesterday (isSameDay allows a day apart). Otherwise it starts
        // again from empty, so a full 7-day streak begins a new cycle.
        if (!signedDaysStored.isNullOrEmpty() && signedDaysStored.size < 7 && DateUtils.isSameDay(todayDate, signedDaysStored.last())) {
            signedDays.addAll(signedDaysStored)
        }

        // True only when the newest saved date is today; with an empty streak, lastOrNull gives
        // null and this stays false.
        signedToday = todayDate == signedDays.lastOrNull()
        signedByAd = todayDate == signInAdDate

        val days = coinRewards.mapIndexed { index, coin ->
            SignInState(index + 1, coin, getDayState(index), index == coinRewards.lastIndex)
        }

        // Example: with dates [yesterday] and nothing signed today, the states are SIGNED,
        // NOT_SIGN, then DISABLE_SIGN, so the current day is day 2. With [yesterday, today], the
        // states are SIGNED, SIGNED, then DISABLE_SIGN, so it is day 2 again.
        currentDay = if (!signedToday) {
            days.firstOrNull { it.state == SignInState.NOT_SIGN }
        } else {
            days.lastOrNull { it.state == SignInState.SIGNED }
        }

        adapter.refresh(days)
    }

    override fun onClick(v: View) {
        v.throttleClick {
            SoundEffects.onButtonClick()

            when (v.id) {
                R.id.sign_in_close -> {
                    activity?.finish()
                }
                R.id.sign_in_action -> {
                    // currentDay stays null until loadData has run.
                    if (currentDay == null) return@throttleClick

                    if (signedByAd) {
                        // 当日已通过广告获得对应的金币，不能再通过广告获取金币
                        AppUtils.showToast(context, getString(R.string.game_signed_tips))
                        return@throttleClick
                    }

                    // No reward is granted on this path; the button is only disabled.
                    signInAction.isEnabled = false
                }
            }
        }
    }

    private fun onSignInDayClick(signInState: SignInState) {
        val day = currentDay
        if (day == null) return
        // Any cell other than the current day is ignored without feedback.
        if (signInState == day) {
            SoundEffects.onButtonClick()

            if (signedToday) {
                AppUtils.showToast(context, getString(R.string.game_signed_tips))
            } else {
                // Passes false, so the ad-claim day is not written.
                claimReward(currentDay!!.bonus, false)
            }
        }
    }

    private class SpanSizeLookup(val view: RecyclerView, val layoutManager: GridLayoutManager) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // The last adapter position takes spanCount (3 here); every other position takes one
            // column.
            return if (position == (view.adapter?.itemCount ?: 0) - 1) {
                layoutManager.spanCount
            } else {
                1
            }
        }

    }

    private fun getDayState(index: Int): Int {
        // Example: with three saved dates and today unsigned, indices 0–2 are SIGNED, index 3 is
        // NOT_SIGN and indices 4–6 are DISABLE_SIGN.
        return if (index == 0 && signedDays.isEmpty()) {
            // 当前日期可签
            SignInState.NOT_SIGN
        } else if (index < signedDays.size) {
            // 已签
            SignInState.SIGNED
        } else if (index == signedDays.size && !signedToday) {
            // 当前日期可签
            SignInState.NOT_SIGN
        } else {
            // 未签
            SignInState.DISABLE_SIGN
        }
    }

    private fun clearCoinAnimations() {
        // 清理金币动画
        ViewClickUtils.clearAnimations(signInCoinAnimations.parent as ViewGroup)
    }

    private fun claimReward(bonus: Int, fromWatchingAds: Boolean) {
        // The contains check keeps a second claim on the same day from adding today twice.
        if (!todayDate.isNullOrEmpty() && !signedDays.contains(todayDate)) {
            // 记录到本地
            signedDays.add(todayDate ?: "")
        }

        signedToday = true
        signInAction.isEnabled = false

        if (fromWatchingAds) {
            signedByAd = true

            // The ad day is written only for ad claims; loadData compares it with today to set
            // signedByAd.
            Config.getInstance().preferences.edit {
                putString("com.fortune.key.sign_in_ad_day".withUserId, todayDate)
            }
        }

        // The whole list is rewritten on each claim, in the comma-joined form that loadData
        // splits.
        Config.getInstance().preferences.edit {
            putString("com.fortune.key.sign_in_days".withUserId, signedDays.joinToString(","))
        }

        // 更新签到样式
        currentDay?.run {
            state = SignInState.SIGNED
            // The day number is 1-based, so day 1 is adapter position 0.
            adapter.notifyItemChanged(day - 1)
        }

        // The string resource's placeholder is filled with the bonus amount.
        signInCoinResult.text = getString(R.string.game_win_coins_tips).format(bonus)

        // The claim ends with the win sound.
        SoundEffects.onWin()

        // 增加金币
        CoinWallet.setCoins(CoinWallet.getCoins() + bonus)

        ViewClickUtils.startAnimations(signInCoinAnimations.parent as ViewGroup)
        // The coin animations are cleared 1500 ms later through signInAction's handler.
        signInAction.postDelayed({ clearCoinAnimations() }, 1500L)

        // 刷新金币
        LiveEventBus.get<Any>("com.fortune.action.game_update_coins").post("")
    }
}
