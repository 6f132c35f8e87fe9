/*
 * Lets a listener hold up login and report back through a callback.
 */
package com.game.common.login;

import org.jetbrains.annotations.NotNull;

public interface LoginListener {

    public interface DoneCallback {
        void onDone();
    }
    

    void intercept(@NotNull DoneCallback callback);
}
