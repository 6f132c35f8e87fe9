/*
 * Stand-in for the AutoSize library (me.jessyan.autosize), which no registry here serves: only the
 * members this app calls. Written from the app's calls.
 */
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * Scales the density of the app's resources so that the design size in dp fills the screen: on a
 * 1080 px wide screen a 360 dp design gives density 3.
 */
public final class AutoSize {
    private static final String TAG = "AutoSize";
    private static boolean initialized;

    private AutoSize() {
    }

    /** Takes the app's first density and screen size, and adapts each page as it is created */
    public static void checkAndInit(Application application) {
        if (initialized) {
            return;
        }
        initialized = true;
        AutoSizeConfig.getInstance().init(application.getResources().getDisplayMetrics());
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                autoConvertDensityOfGlobal(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                autoConvertDensityOfGlobal(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** Converts the page's and the app's densities, telling the listener before and after */
    public static void autoConvertDensityOfGlobal(Activity activity) {
        // Every page is converted here, whereas AutoSize skips a page that implements CancelAdapt
        // and uses a CustomAdapt page's own design size.
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        onAdaptListener listener = config.getOnAdaptListener();
        if (listener != null) {
            listener.onAdaptBefore(activity, activity);
        }
        convert(activity.getResources());
        convert(activity.getApplication().getResources());
        if (listener != null) {
            listener.onAdaptAfter(activity, activity);
        }
    }

    static void convert(Resources resources) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        config.init(metrics);
        float density = config.isBaseOnWidth()
                ? (float) config.getScreenWidth() / config.getDesignWidthInDp()
                : (float) config.getScreenHeight() / config.getDesignHeightInDp();
        if (density <= 0) {
            return;
        }
        metrics.density = density;
        metrics.scaledDensity = density * (config.initScaledDensity / config.initDensity);
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        if (config.isLog()) {
            Log.d(TAG, "density = " + density + ", densityDpi = " + metrics.densityDpi);
        }
    }
}
