/*
 * Holds the string keys used to put and read Intent extras, so the sending and receiving screens
 * agree on names. Every key shares one prefix: the first groups spell it out in full literals,
 * while the keys from EXTRA_PREFIX onward are built by concatenation. All values are compile-time
 * constants, so other classes inline them and must be recompiled if a value changes.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

/**
 * 意图参数集合
 *
 */
public final class IntentExtraKeys {

    /** 头像ID */
    @NotNull
    public static final String AVATAR_ID = "com.fortune.extra.avatar_id";
    /** 头像URL */
    @NotNull
    public static final String AVATAR_URL = "com.fortune.extra.avatar_url";
    /** 头像配置 */
    @NotNull
    public static final String AVATAR_CONFIGS = "com.fortune.extra.avatar_configs";
    /** 切换账号 */
    @NotNull
    public static final String SWITCH_ACCOUNT = "com.fortune.extra.switch_account";

    /** 游戏ID */
    @NotNull
    public static final String GAME_ID = "com.fortune.extra.game_id";
    /** 游戏名称 */
    @NotNull
    public static final String GAME_NAME = "com.fortune.extra.game_name";
    /** 游戏分类 */
    @NotNull
    public static final String GAME_CATEGORY = "com.fortune.extra.game_category";

    /** VIP 等级 */
    @NotNull
    public static final String VIP_LEVEL = "com.fortune.extra.vip_level";
    /** VIP 最高等级 */
    @NotNull
    public static final String VIP_MAX = "com.fortune.extra.vip_max";
    /** VIP 当前等级 */
    @NotNull
    public static final String VIP_CURRENT = "com.fortune.extra.vip_current";
    /** VIP 信息 */
    @NotNull
    public static final String VIP_INFO = "com.fortune.extra.vip_info";

    /** 交易类型 */
    @NotNull
    public static final String CASH_TYPE = "com.fortune.extra.cash_type";
    /**
     * Each value must be unique in this class; two constants with the same string would make one
     * extra overwrite the other in the same Intent.
     */
    @NotNull
    public static final String CASH_CODE = "com.fortune.extra.cash_code";
    /** 金额 */
    @NotNull
    public static final String CASH_AMOUNT = "com.fortune.extra.cash_amount";

    /** 支付密保 */
    @NotNull
    public static final String PAYMENT_SECURITY = "com.fortune.extra.payment_security";
    /** 密码类型 */
    @NotNull
    public static final String PASSWORD_TYPE = "com.fortune.extra.password_type";
    /** 虚拟钱包 */
    @NotNull
    public static final String VIRTUAL_WALLET = "com.fortune.extra.virtual_wallet";
    /** 银行卡账号 */
    @NotNull
    public static final String BANK_ACCOUNT = "com.fortune.extra.bank_account";

    /**
     * Changing this value moves only the concatenated keys below; the literal keys above keep
     * their old prefix, since they do not refer to it.
     */
    @NotNull
    public static final String EXTRA_PREFIX = "com.fortune.extra";    // 扩展参数前缀
    /**
     * Concatenation with the prefix is a constant expression, so EXTRA_WHAT is the prefix followed
     * by ".what" and still counts as a compile-time constant.
     */
    @NotNull
    public static final String EXTRA_WHAT = EXTRA_PREFIX + ".what";             // 目标
    @NotNull
    public static final String EXTRA_CONTENT = EXTRA_PREFIX + ".content";       // 内容
    @NotNull
    public static final String EXTRA_DATA = EXTRA_PREFIX + ".extra";            // 参数

    /**
     * Suffixes after the prefix are case-sensitive and mix camelCase and underscores, for example
     * ".pageTitle" here and ".tab_position" below; a reader must use the same constant, not a
     * retyped string.
     */
    @NotNull
    public static final String PAGE_TITLE = EXTRA_PREFIX + ".pageTitle";         //标题参数key
    @NotNull
    public static final String PAGE_DESC = EXTRA_PREFIX + ".pageDesc";          // 说明参数key
    @NotNull
    public static final String PAGE_CLASS = EXTRA_PREFIX + ".pageClass";          // Class参数key
    @NotNull
    public static final String MENU_RES = EXTRA_PREFIX + ".menuRes";          // 菜单资源参数key
    @NotNull
    public static final String ORDER_ID = EXTRA_PREFIX + ".orderId";            //orderid
    @NotNull
    public static final String KEYBOARD_ENABLE = EXTRA_PREFIX + ".keyboardEnable"; // 键盘开关
    @NotNull
    public static final String SHOW_TITLE = EXTRA_PREFIX + ".showTitle";        // 显示标题
    @NotNull
    public static final String SHOW_REFRESH = EXTRA_PREFIX + ".showRefresh";    // 显示刷新
    @NotNull
    public static final String SHOW_TOOLBAR = EXTRA_PREFIX + ".showToolbar";    // 显示工具栏
    @NotNull
    public static final String FULL_SCREEN = EXTRA_PREFIX + ".fullScreen";      // 全屏
    @NotNull
    public static final String WEB_URL = EXTRA_PREFIX + ".webUrl";              //url
    @NotNull
    public static final String WEB_HTML = EXTRA_PREFIX + ".webHtml";            // 网页HTML
    @NotNull
    public static final String WEB_GAME = EXTRA_PREFIX + ".webGame";            // 网页游戏
    /**
     * Only the key name; the type and values stored under it are set by the code that builds the
     * Intent.
     */
    @NotNull
    public static final String ORIENTATION = EXTRA_PREFIX + ".orientation";        //横竖屏
    @NotNull
    public static final String CHECK_NETWORK = EXTRA_PREFIX + ".checkNetWork";    //检查网络
    @NotNull
    public static final String HANDLE_WEB_BACK = EXTRA_PREFIX + ".handleWebBack";    // 处理网页返回
    @NotNull
    public static final String HANDLE_LIFECYCLE = EXTRA_PREFIX + ".handleLifecycle";    // 处理生命周期
    @NotNull
    public static final String REFRESH = EXTRA_PREFIX + ".refresh";                // 刷新
    @NotNull
    public static final String TAB_POSITION = EXTRA_PREFIX + ".tab_position";   // tab 位置
    @NotNull
    public static final String MOBILE = EXTRA_PREFIX + ".mobile";// 手机号
    @NotNull
    public static final String NICK_NAME = EXTRA_PREFIX + ".nick_name";

    /**
     * A shared instance; every member is a static constant, so the instance carries no state and
     * static access works without it.
     */
    @NotNull
    public static final IntentExtraKeys INSTANCE = new IntentExtraKeys();

}
