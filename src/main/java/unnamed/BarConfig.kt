package unnamed

import com.game.common.R
import com.gyf.immersionbar.BarHide

class BarConfig {
        // header: 设置状态栏字体暗色
        var statusBarDarkFont: Boolean = false
        // footer 设置导航栏图标暗色
        var navigationBarDarkIcon: Boolean = false
        // window: 设置全屏
        var fullScreen: Boolean = false
        /**
         * The only flag here that defaults to true.
         */
        var fitsWindows: Boolean = true
        // contentView 页面背景色
        var windowBackgroundColor: Int = R.color.windowBackground
        // 隐藏: 显示
        var barHide: BarHide = BarHide.FLAG_SHOW_BAR
}
