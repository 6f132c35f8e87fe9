/*
 * Stand-in for the AutoSize library (me.jessyan.autosize), which no registry here serves: only the
 * members this app calls. Written from the app's calls.
 */
package me.jessyan.autosize;

import android.util.DisplayMetrics;

/**
 * The design size the screens are laid out for, the real screen size, and the density the app had
 * before any conversion.
 */
public final class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    private int screenWidth;
    private int screenHeight;
    private int designWidthInDp = 360;
    private int designHeightInDp = 640;
    private boolean baseOnWidth = true;
    private boolean vertical = true;
    /**
     * Nothing in this stub reads this flag, whereas in AutoSize false takes the status bar off the
     * screen height.
     */
    private boolean useDeviceSize = true;
    private boolean log;
    private onAdaptListener onAdaptListener;
    float initDensity = -1;
    float initScaledDensity;

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    void init(DisplayMetrics metrics) {
        if (initDensity < 0) {
            initDensity = metrics.density;
            initScaledDensity = metrics.scaledDensity;
        }
        // This stub takes the screen size from the first metrics passed in, whereas AutoSize's
        // config reads it with ScreenUtils.getScreenSize.
        if (screenWidth == 0) {
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public int getDesignWidthInDp() {
        return designWidthInDp;
    }

    public AutoSizeConfig setDesignWidthInDp(int designWidthInDp) {
        this.designWidthInDp = designWidthInDp;
        return this;
    }

    public int getDesignHeightInDp() {
        return designHeightInDp;
    }

    public AutoSizeConfig setDesignHeightInDp(int designHeightInDp) {
        this.designHeightInDp = designHeightInDp;
        return this;
    }

    public boolean isBaseOnWidth() {
        return baseOnWidth;
    }

    public AutoSizeConfig setBaseOnWidth(boolean baseOnWidth) {
        this.baseOnWidth = baseOnWidth;
        return this;
    }

    public boolean isVertical() {
        return vertical;
    }

    public AutoSizeConfig setVertical(boolean vertical) {
        this.vertical = vertical;
        return this;
    }

    public boolean isUseDeviceSize() {
        return useDeviceSize;
    }

    public AutoSizeConfig setUseDeviceSize(boolean useDeviceSize) {
        this.useDeviceSize = useDeviceSize;
        return this;
    }

    public boolean isLog() {
        return log;
    }

    public AutoSizeConfig setLog(boolean log) {
        this.log = log;
        return this;
    }

    public onAdaptListener getOnAdaptListener() {
        return onAdaptListener;
    }

    public AutoSizeConfig setOnAdaptListener(onAdaptListener onAdaptListener) {
        this.onAdaptListener = onAdaptListener;
        return this;
    }
}
