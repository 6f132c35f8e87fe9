/*
 * Opens fragment pages inside a full-screen container activity with its toolbar hidden, passing
 * the page setup as intent extras. Every named start helper calls launch with a fragment class,
 * and some also pass a menu resource or a lambda that adds page-specific extras. launch builds the
 * intent through buildIntent and then starts it from the given context. buildIntent applies the
 * caller's lambda first and writes the fixed container extras after it.
 */
package com.game.fortune.container

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.game.fortune.R
import com.game.fortune.main.bonus.SignInFragment
import com.game.fortune.password.PasswordFragment
import com.game.fortune.profile.ProfileFragment
import com.game.fortune.reward.RewardCenterFragment
import com.game.fortune.security.PaymentSecurityFragment
import com.game.fortune.surprise.SurpriseFragment
import com.game.fortune.wheel.WheelFragment
import com.game.fortune.wheel.WheelRecordsFragment
import unnamed.PaymentSecurity

class ContainerTranslucentActivity : ContainerActivity() {
    companion object {
        fun launch(
                context: Context,
                pageTitle: String?,
                fragmentClass: Class<*>,
                menuRes: Int = 0,
                params: Intent.() -> Unit = {}
        ) {
            val intent = buildIntent(context, pageTitle, fragmentClass, menuRes, params)
            // Starting an activity from a context that is not an Activity, such as the application
            // context, needs FLAG_ACTIVITY_NEW_TASK; an Activity context starts it in its own
            // task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        fun startRewardCenter(context: Context) = launch(context, null, RewardCenterFragment::class.java)

        fun startSignIn(context: Context) = launch(context, null, SignInFragment::class.java)

        fun startSurprise(context: Context) = launch(context, null, SurpriseFragment::class.java)

        fun startWheel(context: Context) = launch(context, null, WheelFragment::class.java)

        fun startWheelRecords(context: Context) = launch(context, null, WheelRecordsFragment::class.java)

        fun startProfile(context: Context) = launch(context, null, ProfileFragment::class.java)

        /**
         * passwordAction is passed through unchanged as the password_type extra, along with a flag
         * that turns on the keyboard.
         */
        fun startPassword(context: Context, passwordAction: Int) =
                launch(context, null, PasswordFragment::class.java) {
                    putExtra("com.fortune.extra.keyboardEnable", true)
                    putExtra("com.fortune.extra.password_type", passwordAction)
                }

        fun startPaymentSecurity(context: Context, paymentSecurity: PaymentSecurity?) {
            // Only this page passes a menu resource; the other helpers leave menuRes at 0. A null
            // paymentSecurity is still written as an extra.
            launch(context, null, PaymentSecurityFragment::class.java, R.menu.menu_money) {
                putExtra("com.fortune.extra.keyboardEnable", true)
                putExtra("com.fortune.extra.payment_security", paymentSecurity)
            }
        }

        fun buildIntent(
                context: Context,
                pageTitle: String?,
                fragmentClass: Class<*>,
                menuRes: Int = 0,
                params: Intent.() -> Unit = {}
        ): Intent = Intent(context, ContainerTranslucentActivity::class.java).apply {
            // params runs before the fixed extras, so a lambda that sets pageTitle, pageClass,
            // menuRes, fullScreen or showToolbar is overwritten by the values below.
            params()
            putExtra("com.fortune.extra.pageTitle", pageTitle)
            // The Class object is stored as a Serializable extra, so the receiving side has to
            // read it back as a Serializable.
            putExtra("com.fortune.extra.pageClass", fragmentClass)
            putExtra("com.fortune.extra.menuRes", menuRes)
            putExtra("com.fortune.extra.fullScreen", true)
            putExtra("com.fortune.extra.showToolbar", false)
        }
    }
}
