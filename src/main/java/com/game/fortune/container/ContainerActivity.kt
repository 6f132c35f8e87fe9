/*
 * Hosts a single fragment page whose class, title, menu and bar settings all arrive as intent
 * extras. The companion's start helpers funnel into startPage and createIntent, which store the
 * fragment class and flags. On launch, beforeSuper picks the theme, handleIntent copies the flags
 * into fields, initImmersionConfig turns them into bar settings, and initViews builds the fragment
 * reflectively and adds it. Menu clicks can open further container pages, passing on this intent's
 * cash_type.
 */
package com.game.fortune.container

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import com.game.common.base.BaseActivity
import com.game.common.config.Config
import com.game.common.extension.addFragment
import com.game.fortune.R
import com.game.fortune.game.GameRecordsFragment
import com.game.fortune.games.GameCategoryFragment
import com.game.fortune.mailbox.MailboxFragment
import com.game.fortune.personal.PersonalFragment
import com.game.fortune.recharge.RechargeFeedbackFragment
import com.game.fortune.recharge.RechargeFragment
import com.game.fortune.records.CashRecordsMainFragment
import com.game.fortune.records.CashType
import com.game.fortune.signin.SignInFragment
import com.game.fortune.support.SupportFragment
import com.game.fortune.transaction.TransactionRecordsFragment
import com.game.fortune.wallet.VirtualWalletFragment
import com.game.fortune.withdrawal.WithdrawalFragment
import com.gyf.immersionbar.BarHide
import unnamed.AppLogger
import unnamed.BarConfig
import unnamed.GameCategory
import unnamed.SoundEffects
import unnamed.VirtualWallet

/**
 * 活动容器类
 */
open class ContainerActivity : BaseActivity() {

    /**
     * Set only from the fullScreen extra in handleIntent; initImmersionConfig reads it, so
     * handleIntent must run first for the bar config to see it.
     */
    private var fullScreen = false

    /**
     * Mapped to the bar config's navigationBarDarkIcon rather than to any keyboard setting in the
     * shown code.
     */
    private var keyboardEnable = false

    /**
     * Defaults to true, so a page shows its toolbar unless the extra explicitly says false.
     */
    private var showToolbar = true

    override fun beforeSuper() {
        super.beforeSuper()

        // Reads the extra straight from the intent instead of the fullScreen field, so the
        // translucent theme does not depend on handleIntent having run yet.
        if (intent.getBooleanExtra("com.fortune.extra.fullScreen", false)) {
            setTheme(R.style.ThemeTranslucent)
        }
    }

    override fun getContentLayoutId(): Int = R.layout.activity_container

    /**
     * Yields 0 when the intent is null or the extra is absent, and every start helper that omits
     * menuRes also passes 0.
     */
    override fun getMenuRes(): Int = intent?.getIntExtra("com.fortune.extra.menuRes", 0) ?: 0

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
        // 是否全屏显示
        fullScreen = intent.getBooleanExtra("com.fortune.extra.fullScreen", false)
        // 是否显示标题栏
        showToolbar =  intent.getBooleanExtra("com.fortune.extra.showToolbar", true)
        // 是否允许虚拟键盘覆盖
        keyboardEnable = intent.getBooleanExtra("com.fortune.extra.keyboardEnable", false)
    }

    override fun initImmersionConfig(config: BarConfig) {
        config.fullScreen = fullScreen
        config.navigationBarDarkIcon = keyboardEnable
        // The choice follows statusBarDarkFont as it already stands on the incoming config, since
        // this method does not change that flag: true hides the bars, false shows them.
        config.barHide = if (config.statusBarDarkFont) BarHide.FLAG_HIDE_BAR else BarHide.FLAG_SHOW_BAR
        // The fields are written before calling super, so the base implementation receives the
        // values derived from this intent.
        super.initImmersionConfig(config)
    }

    override fun hideToolbar(): Boolean {
        // 不显示标题栏
        return !showToolbar
    }

    override fun title(): CharSequence? {
        return intent.getStringExtra("com.fortune.extra.pageTitle")
    }

    override fun initViews(rootView: View) {
        // 加载页面
        generateFragment()?.let {
            // 设置参数
            it.arguments = intent?.extras
            // When generateFragment returns null nothing is added and the content container stays
            // empty, with no log line.
            supportFragmentManager.addFragment(R.id.content_container, it)
            AppLogger.tag("TAG").debug("The page title is ${title()}")
        }
    }

    override fun onBackClick() {
        // The click sound plays only when isRsEnabled equals false, both on back and on menu clicks.
        if (Config.instance.isRsEnabled == false) {
            SoundEffects.onButtonClick()
        }
        super.onBackClick()
    }

    override fun onMenuItemSelected(item: MenuItem, itemId: Int): Boolean {
        if (Config.instance.isRsEnabled == false) {
            SoundEffects.onButtonClick()
        }
        // Item ids other than these two only get the optional click sound before falling through
        // to super.
        when (itemId) {
            R.id.menu_service -> {
                startSupport(activity)
            }
            R.id.menu_records -> {
                // Forwards this page's own cash_type, or 0 when it was never set, so a records
                // page opened from recharge or withdrawal receives that page's type.
                startCashRecords(activity, intent.getIntExtra("com.fortune.extra.cash_type", 0))
            }
        }
        // Returned for every item, including the two handled above, so the base class always sees
        // the selection too.
        return super.onMenuItemSelected(item, itemId)
    }

    private fun generateFragment(): Fragment? {
        // A missing extra or a value that is not a Class yields null before any reflection is
        // tried.
        val fragmentClass = intent?.getSerializableExtra("com.fortune.extra.pageClass") as? Class<*> ?: return null
        return try {
            // Needs a no-argument constructor. A class that builds but is not a Fragment also
            // gives null through the safe cast.
            fragmentClass.getDeclaredConstructor().newInstance() as? Fragment
        } catch (e: Exception) {
            try {
                // Fallback through the older Class.newInstance, and any failure here is swallowed
                // into null, so a bad class shows an empty page instead of crashing.
                fragmentClass.newInstance() as? Fragment
            } catch (e: Exception) {
                null
            }
        }
    }

    companion object {

        /**
         * 创建意图
         * @param context 上下文
         * @param pageTitle 页面标题
         */
        fun createIntent(
            context: Context,
            pageTitle: String?,
            fragmentClass: Class<*>,
            menuRes: Int = 0,
            params: (intent: Intent) -> Unit = {}
        ): Intent {
            return Intent(context, ContainerActivity::class.java).apply {
                // params runs before the fixed extras, so a caller cannot override pageTitle,
                // pageClass, menuRes, fullScreen or showToolbar. Through this builder fullScreen
                // is always false and showToolbar always true, while keyboardEnable and other keys
                // set in params survive.
                params(this)

                putExtra("com.fortune.extra.pageTitle", pageTitle)
                putExtra("com.fortune.extra.pageClass", fragmentClass)
                putExtra("com.fortune.extra.menuRes", menuRes)
                putExtra("com.fortune.extra.fullScreen", false)
                putExtra("com.fortune.extra.showToolbar", true)
            }
        }

        /**
         * 启动页面
         * @param context 上下文
         * @param pageTitle 页面标题
         * @param menuRes 菜单资源ID
         * @param params 参数配置
         */
        fun startPage(
            context: Context,
            pageTitle: String?,
            fragmentClass: Class<*>,
            menuRes: Int = 0,
            params: (intent: Intent) -> Unit = {}
        ) {
            val intent = createIntent(context, pageTitle, fragmentClass, menuRes, params)
            // 如果启动上下文不是Activity，那么需要添加FLAG
            if (context !is Activity) {
                // Android requires a new task when starting an activity from a context that is not
                // an Activity, such as the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * 启动资金记录界面
         * @param context 上下文
         * @param cashType 资金类型
         */
        fun startCashRecords(context: Context, cashType: Int) {
            startPage(
                context,
                context.getString(R.string.cash_records_title),
                CashRecordsMainFragment::class.java,
                R.menu.menu_service
            ) {
                // Read back by onMenuItemSelected when this page's records item is chosen.
                it.putExtra("com.fortune.extra.cash_type", cashType)
            }
        }

        /**
         * 启动游戏分类页面
         * @param context 上下文
         * @param gameCategory 游戏分类
         * @param tabPosition 滑动到tab条目的位置
         */
        fun startGameCategory(context: Context, gameCategory: GameCategory?, tabPosition: Int = -1) {
            // A null gameCategory gives a null page title. The default tabPosition of -1 is passed to the
            // fragment unchanged.
            startPage(context, gameCategory?.itemTitle, GameCategoryFragment::class.java, 0) {
                it.putExtra("com.fortune.extra.tab_position", tabPosition)
                it.putExtra("com.fortune.extra.game_category", gameCategory)
                // Ends up as the navigationBarDarkIcon setting via initImmersionConfig.
                it.putExtra("com.fortune.extra.keyboardEnable", true)
            }
        }

        /**
         * 启动游戏记录
         * @param context 上下文
         */
        fun startGameRecords(context: Context) {
            // No menu and no extra extras, so the toolbar shows only the title.
            startPage(context, context.getString(R.string.game_records_title), GameRecordsFragment::class.java)
        }

        /**
         * 启动邮箱
         * @param context 上下文
         */
        fun startMailbox(context: Context) {
            startPage(context, context.getString(R.string.mailbox_title), MailboxFragment::class.java)
        }

        /**
         * 启动个人
         * @param context 上下文
         */
        fun startPersonal(context: Context) {
            // menu_service lets the service item reopen a support page from here.
            startPage(context, context.getString(R.string.personal_title), PersonalFragment::class.java, R.menu.menu_service)
        }

        /**
         * 启动充值
         * @param context 上下文
         */
        fun startRecharge(context: Context) {
            startPage(context, context.getString(R.string.recharge_title), RechargeFragment::class.java, R.menu.menu_money) {
                // Lets a records click from this page open cash records filtered to recharge.
                it.putExtra("com.fortune.extra.cash_type", CashType.RECHARGE)
                it.putExtra("com.fortune.extra.keyboardEnable", true)
            }
        }

        /**
         * 启动充值反馈
         * @param context 上下文
         * @param orderId 订单ID
         */
        fun startRechargeFeedback(context: Context, orderId: String?) {
            startPage(
                context,
                context.getString(R.string.recharge_feedback_title),
                RechargeFeedbackFragment::class.java,
                R.menu.menu_service
            ) {
                // A null orderId is still stored under the key, and the fragment reads it from its
                // arguments.
                it.putExtra("com.fortune.extra.orderId", orderId)
                it.putExtra("com.fortune.extra.keyboardEnable", true)
            }
        }

        /**
         * 启动签到
         * @param context 上下文
         */
        fun startSignIn(context: Context) {
            startPage(context, context.getString(R.string.signin_title), SignInFragment::class.java)
        }

        /**
         * 启动客服
         * @param context 上下文
         */
        fun startSupport(context: Context) {
            // Calling this from a support page's service item stacks another support page on top.
            startPage(context, context.getString(R.string.support_title), SupportFragment::class.java)
        }

        /**
         * 启动交易记录
         * @param context 上下文
         */
        fun startTransactions(context: Context) {
            startPage(
                context,
                context.getString(R.string.transactions_title),
                TransactionRecordsFragment::class.java,
                R.menu.menu_service
            )
        }

        /**
         * 启动虚拟钱包
         * @param context 上下文
         * @param virtualWallet 虚拟钱包
         */
        fun startVirtualWallet(context: Context, virtualWallet: VirtualWallet?) {
            startPage(context, context.getString(R.string.virtual_wallet_title), VirtualWalletFragment::class.java) {
                it.putExtra("com.fortune.extra.keyboardEnable", true)
                // Stored unchanged, so a null wallet reaches the fragment as a missing or null
                // argument.
                it.putExtra("com.fortune.extra.virtual_wallet", virtualWallet)
            }
        }

        /**
         * 启动提现
         * @param context 上下文
         */
        fun startWithdrawal(context: Context) {
            startPage(context, context.getString(R.string.withdraw_title), WithdrawalFragment::class.java, R.menu.menu_money) {
                // Mirrors startRecharge but tags the page with the withdrawal type for the records
                // menu item.
                it.putExtra("com.fortune.extra.cash_type", CashType.WITHDRAWAL)
                it.putExtra("com.fortune.extra.keyboardEnable", true)
            }
        }
    }

}
