/*
 * Base screen for the game activities. In onCreate it sets a transparent, full-screen window with
 * the system bars hidden. onCreate doesn't call initLiveEventBus; a subclass calls it after its
 * own setup. It fires the login-required hook and then applies each game-check event through
 * setTestUser.
 */
package com.game.slot;

import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.jeremyliao.liveeventbus.LiveEventBus;

import unnamed.AppManager;
import unnamed.GameCheckEvent;

public class BaseGameActivity extends AppCompatActivity {

    public void initLiveEventBus() {
        AppManager.INSTANCE.onLoginRequired();

        // The observer is bound to this activity as its lifecycle owner, so events reach it only
        // while the activity is active.
        LiveEventBus.get("com.fortune.action.game_check", GameCheckEvent.class).observe(this, new Observer<GameCheckEvent>() {
            @Override
            public void onChanged(GameCheckEvent result) {
                AppManager.INSTANCE.setTestUser(result);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // full screen with the system bars hidden
        ImmersionBar.with(this)
                .barColorInt(Color.TRANSPARENT)
                .fitsSystemWindows(false)
                .statusBarDarkFont(false)
                .navigationBarDarkIcon(false)
                .fullScreen(true)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
    }
}
