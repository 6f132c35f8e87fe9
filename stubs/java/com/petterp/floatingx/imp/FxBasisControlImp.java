/*
 * Stand-in for the FloatingX floating-window library (com.petterp.floatingx), which no registry here
 * serves: only the members this app calls. Written from the app's calls.
 */
package com.petterp.floatingx.imp;

/**
 * Base of a floating window's control: initProvider() builds the platform provider for the helper's
 * settings and reset() drops it.
 *
 * @param <F> the helper that holds the window's settings
 * @param <P> the platform provider that shows the window
 */
public abstract class FxBasisControlImp<F, P> {
    private final F helper;
    private P provider;

    protected FxBasisControlImp(F helper) {
        this.helper = helper;
    }

    /** Builds the platform provider for helper. */
    protected abstract P createPlatformProvider(F helper);

    /** The helper this control was made with */
    public F getHelper() {
        return helper;
    }

    /** Builds the provider, once. */
    public void initProvider() {
        if (provider == null) {
            provider = createPlatformProvider(helper);
        }
    }

    /** Tears the control down: the provider goes. */
    public void reset() {
        provider = null;
    }
}
