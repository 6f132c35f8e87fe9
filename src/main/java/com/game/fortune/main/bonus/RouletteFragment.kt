/*
 * Runs a daily prize wheel: it counts free spins per user and per day, spins a wheel image to a
 * randomly chosen prize, adds won coins to the wallet, and pulses a daily bonus button that opens
 * sign-in. onResume loads the day counters from preferences, resets them on a new day, saves them
 * back and works out the spins left. A spin is started from onClick; when the rotation ends,
 * SpinEndListener pays the prize, counts the spin and writes it back to preferences. Fragment
 * fields are shared by the fragment and the listener, and the view fields must be bound in
 * initViews before onResume uses them.
 */
package com.game.fortune.main.bonus

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import com.game.common.base.BaseFragment
import com.game.common.config.Config
import com.game.common.extension.withUserId
import com.game.fortune.R
import com.game.fortune.container.ContainerTranslucentActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import java.util.Random
import kotlin.math.max
import unnamed.AppManager
import unnamed.CoinWallet
import unnamed.DateUtils
import unnamed.SoundEffects
import unnamed.gone
import unnamed.throttleClick
import unnamed.show
import com.game.common.extension.showToast

/**
 * Handles clicks on the spin button and the daily bonus button through one listener; coin updates
 * posted on the event bus refresh the balance.
 */
class RouletteFragment : BaseFragment(), View.OnClickListener {
    private lateinit var coinsView: TextView
    private lateinit var countView: TextView
    private lateinit var resultView: TextView
    private lateinit var spinButton: ImageView
    private lateinit var wheelView: ImageView
    private lateinit var dailyBonusView: View
    private lateinit var coinAnimationsView: View
    private val random = Random()

    /**
     * Computed in onResume and lowered by one after each finished spin.
     */
    private var freeSpinsLeft = 0
    private var todayDate: String? = null
    /**
     * Loaded from preferences under keys suffixed with the user id; each count belongs to the day
     * stored next to it.
     */
    private var inviteTimes = 0
    private var rouletteTimes = 0
    private var rouletteDay: String? = null
    private var inviteDay: String? = null

    private var dailyBonusAnimatorSet: AnimatorSet? = null
    // Set while the page is stopped, so that the pulse schedules no next one
    private var dailyBonusCanceled = false

    override fun initEvents() {
        super.initEvents()
        // Observing with the fragment as owner ties the subscription to its lifecycle.
        LiveEventBus.get<Any>("com.fortune.action.game_update_coins").observe(this) { refreshCoins(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cancelDailyBonusAnimation()
        // The pulse animates this view's bonus button; a view made again gets a pulse of its own
        dailyBonusAnimatorSet = null
        // fillAfter leaves the wheel held at its final angle, so the animation is cleared along
        // with the view.
        wheelView.clearAnimation()
    }

    override fun onStop() {
        super.onStop()
        cancelDailyBonusAnimation()
    }

    override fun onResume() {
        super.onResume()
        todayDate = DateUtils.formatNow("yyyyMMdd")
        inviteDay = Config.getInstance().preferences.getString("com.fortune.key.invite_day".withUserId, null)
        rouletteDay = Config.getInstance().preferences.getString("com.fortune.key.roulette_day".withUserId, null)
        inviteTimes = Config.getInstance().preferences.getInt("com.fortune.key.invite_times".withUserId, 0)
        rouletteTimes = Config.getInstance().preferences.getInt("com.fortune.key.roulette_times".withUserId, 0)

        // Counters are reset when the stored day is not today
        if (!TextUtils.equals(inviteDay, todayDate)) {
            inviteTimes = 0
            inviteDay = todayDate
        }
        if (!TextUtils.equals(rouletteDay, todayDate)) {
            rouletteTimes = 0
            rouletteDay = todayDate
        }

        // Invites add spins to the base allowance, for example 2 invites and 5 spins already made
        // today give 2 + 10 - 5 = 7; the result is never below zero.
        freeSpinsLeft = max(0, inviteTimes + MAX_FREE_SPINS - rouletteTimes)
        // Saving here stores any day reset, so a new day's zeroed counters persist even if no spin
        // follows.
        Config.getInstance().preferences.edit().apply {
            putString("com.fortune.key.invite_day".withUserId, inviteDay)
            putString("com.fortune.key.roulette_day".withUserId, rouletteDay)
            putInt("com.fortune.key.invite_times".withUserId, inviteTimes)
            putInt("com.fortune.key.roulette_times".withUserId, rouletteTimes)
            apply()
        }

        countView.text = String.format(getString(R.string.game_free_spin), freeSpinsLeft)
        coinsView.text = CoinWallet.getCoins().toString()

        startDailyBonusAnimation()
    }

    /**
     * Disables the button until SpinEndListener re-enables it, which prevents a second spin from
     * starting while the wheel turns.
     */
    fun spin() {
        spinButton.isEnabled = false

        // Picks each prize with equal chance; the same index selects the stop angle and the
        // payout.
        val randomIndex = random.nextInt(COIN_PRIZES.size)
        // Ten full turns plus the offset that stops on the chosen prize
        val rotation = ROTATION_ANGLES[randomIndex] + 3600

        // Rotates about the centre of the wheel image.
        val animation = RotateAnimation(
            0f, rotation.toFloat(), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        animation.duration = 7200
        animation.fillAfter = true
        animation.interpolator = AccelerateDecelerateInterpolator()
        // The listener receives the index so the payout on end matches the angle the wheel stopped
        // at.
        animation.setAnimationListener(SpinEndListener(randomIndex, this@RouletteFragment))

        wheelView.startAnimation(animation)
    }

    private fun startDailyBonusAnimation() {
        // Builds the set once per view, and later calls reuse it.
        if (dailyBonusAnimatorSet == null) {
            dailyBonusAnimatorSet = AnimatorSet().apply {
                val scaleYAnimator = ObjectAnimator.ofFloat(dailyBonusView, "scaleY", 1f, 1.1f, 1f)
                val scaleXAnimator = ObjectAnimator.ofFloat(dailyBonusView, "scaleX", 1f, 1.1f, 1f)
                playTogether(scaleYAnimator, scaleXAnimator)
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // The next pulse starts one second after the end, unless the page has
                        // stopped. One cycle is therefore a 500 ms start delay, a 1000 ms pulse and
                        // a 1000 ms pause.
                        dailyBonusView.postDelayed({ if (!dailyBonusCanceled) startDailyBonusAnimation() }, 1000L)
                    }
                })
                duration = 1000
            }
        }
        // Cleared before each start so the restart posted after this pulse ends is allowed to run.
        dailyBonusCanceled = false
        dailyBonusAnimatorSet?.apply {
            startDelay = 500
            start()
        }
    }

    /**
     * Android's cancel() also calls onAnimationEnd, which posts a restart; the flag set first
     * makes that posted restart do nothing.
     */
    fun cancelDailyBonusAnimation() {
        dailyBonusCanceled = true
        dailyBonusAnimatorSet?.cancel()
    }

    /**
     * The event value is not read; the balance is always read from the wallet again.
     */
    private fun refreshCoins(obj: Any?) {
        coinsView.text = CoinWallet.getCoins().toString()
    }

    override fun initViews(rootView: View) {
        coinsView = findView(R.id.roulette_coins)
        countView = findView(R.id.roulette_count)
        resultView = findView(R.id.roulette_coin_result)
        spinButton = findView(R.id.roulette_spin)
        wheelView = findView(R.id.roulette_wheel)
        dailyBonusView = findView(R.id.roulette_daily_bonus)
        coinAnimationsView = findView(R.id.roulette_coin_animations)

        spinButton.setOnClickListener(this)
        dailyBonusView.setOnClickListener(this)
    }

    override fun loadData() {
        coinsView.typeface = AppManager.getFont()
        countView.typeface = AppManager.getFont()
        resultView.typeface = AppManager.getFont()

        findView<TextView>(R.id.roulette_daily_bonus_text).typeface = AppManager.getFont()
    }

    override fun onClick(v: View) {
        // throttleClick wraps the handling, so the sound and the action only run when it calls the
        // block.
        v.throttleClick {
            SoundEffects.onButtonClick()
            when (v.id) {
                R.id.roulette_spin -> {
                    // The toast shows only when the stored roulette day is today and no free spins
                    // remain; in every other case the wheel spins.
                    if (TextUtils.equals(rouletteDay, todayDate) && freeSpinsLeft <= 0) {
                        context.showToast(getString(R.string.game_times_used_tips))
                    } else spin()
                }

                R.id.roulette_daily_bonus -> ContainerTranslucentActivity.startSignIn(context)
            }
        }
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_ads_roulette
    }

    companion object {
        const val MAX_FREE_SPINS = 10
        /**
         * Both lists are matched by index, so an entry added to one must be added to the other.
         */
        private val COIN_PRIZES = listOf(0, 100, 200, 400, 800, 1000)
        private val ROTATION_ANGLES = listOf(0, 300, 240, 180, 120, 60)

        fun newInstance(): RouletteFragment {
            return RouletteFragment()
        }
    }

    /**
     * A nested class that holds the fragment and changes its private fields directly.
     */
    class SpinEndListener(
        private val index: Int, private val fragment: RouletteFragment
    ) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {
            SoundEffects.onSpinStart()
        }

        /**
         * Runs when the rotation finishes, so the payout and the counting take place only after
         * the wheel stops.
         */
        override fun onAnimationEnd(animation: Animation) {
            val coins = COIN_PRIZES[index]
            // freeSpinsLeft is lowered without a lower limit here; onResume later recomputes it
            // with max.
            fragment.rouletteTimes++
            fragment.freeSpinsLeft--
            fragment.spinButton.isEnabled = true

            fragment.countView.text = String.format(fragment.getString(R.string.game_free_spin), fragment.freeSpinsLeft)

            // Only the spin count is written; the day keys were already saved in onResume.
            Config.getInstance().preferences.edit().apply {
                putInt("com.fortune.key.roulette_times".withUserId, fragment.rouletteTimes)
                apply()
            }

            // A zero prize, index 0, counts as a loss and adds nothing to the wallet.
            if (coins > 0) {
                fragment.resultView.text = String.format(fragment.getString(R.string.game_win_coins_tips), coins)
                SoundEffects.onWin()
                CoinWallet.setCoins(CoinWallet.getCoins() + coins)
                fragment.coinsView.text = CoinWallet.getCoins().toString()
            } else {
                SoundEffects.onLose()
                fragment.resultView.text = fragment.getString(R.string.game_better_luck_next)
            }

            (fragment.coinAnimationsView.parent as ViewGroup).show()
            // The hide action is posted on the wheel view, so it runs on that view's main thread.
            fragment.wheelView.postDelayed({ hideCoinAnimations(fragment) }, 1500)
        }

        private fun hideCoinAnimations(fragment: RouletteFragment) {
            (fragment.coinAnimationsView.parent as ViewGroup).gone()
        }

        override fun onAnimationRepeat(animation: Animation) {
        }
    }
}
