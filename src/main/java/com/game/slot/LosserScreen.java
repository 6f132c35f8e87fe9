package com.game.slot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.game.slot.AppResources.IdResources;
import com.game.slot.AppResources.LayoutResources;

import unnamed.AppManager;
import unnamed.AppUtils;
import unnamed.CoinWallet;
import unnamed.LoginGuard;

public class LosserScreen extends BaseGameActivity {

    private TextView _lblScreenTitle;
    private TextView _txtCoin;
    private ConstraintLayout _btnCoinStore;
    private TextView _txtTicketsLoss;
    private ImageView _AnimRound;
    private ImageView _btnProfile, _btnClose;

    private void init() {
        _lblScreenTitle = findViewById(IdResources.lblScreenTitle);
        _txtCoin = findViewById(IdResources.txtCoin);
        _btnCoinStore = findViewById(IdResources.btnCoinStore);
        _txtTicketsLoss = findViewById(IdResources.txtTicketsLoss);
        _AnimRound = findViewById(IdResources.AnimRound);
        _btnProfile = findViewById(IdResources.btnProfile);
        _btnClose = findViewById(IdResources.btnClose);

    }

    private void setVerb() {
        int coinValueLoss = getIntent().getIntExtra("winnerCoin", 0);
        String type = getIntent().getStringExtra("type");
        // An empty type leaves the store button visible. Any other text is shown and the store
        // button is hidden.
        if (type.equals(""))
            _txtTicketsLoss.setText("");
        else {
            _txtTicketsLoss.setText(type);
            _btnCoinStore.setVisibility(View.GONE);
        }

        _lblScreenTitle.setTypeface(AppManager.INSTANCE.getFont());
        _txtCoin.setTypeface(AppManager.INSTANCE.getFont());
        _txtTicketsLoss.setTypeface(AppManager.INSTANCE.getFont());
        AppUtils.loadImage(this._btnProfile, CoinWallet.getAvatar(), AppResources.DrawableResources.game_avtar_a);
        _txtCoin.setText(String.valueOf(coinValueLoss));
        _AnimRound.setAnimation(AnimationUtils.loadAnimation(this, AppResources.AnimResources.rotate));
    }


    /**
     * The amount is stored under the "winnerCoin" extra, which setVerb reads back with a default
     * of 0.
     */
    public static void startLosser(Context context,int valueLoss,String type) {
        Intent intent = new Intent(context, LosserScreen.class);
        intent.putExtra("winnerCoin", valueLoss);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.spin_activity_losser_screen);
        init();
        // This needs the views that init() binds, so it must run after init().
        setVerb();
        OnEvent();
        initLiveEventBus();
    }

    private void OnEvent() {
        _btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Back sends message 680 to every game screen that still holds a handler, and SlotMachine
     * resets its buttons and coin count when it gets it. super.onBackPressed() is not called in
     * this method.
     */
    @Override
    public void onBackPressed() {
        LoginGuard.onButtonClick();
        if (SpinWheel.mHandler != null) {
            Message msg = new Message();
            msg.what = 680;
            SpinWheel.mHandler.sendMessage(msg);
        }
        if (SlotMachine.mHandler != null) {
            Message msg = new Message();
            msg.what = 680;
            SlotMachine.mHandler.sendMessage(msg);
        }

        AppManager.INSTANCE.handleTestPlayerLogin(this);
    }
}
