/*
 * Loss result screen. startLosser starts it with an amount and a type text, and onCreate binds the
 * views, fills them, sets the close listener and registers the event bus. Back or close plays a
 * click, sends message 680 to each game screen whose static handler is set, and then hands control
 * to handleTestPlayerLogin.
 */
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

import unnamed.AppManager;
import unnamed.AppUtils;
import unnamed.CoinWallet;
import unnamed.SoundEffects;

public class LosserScreen extends BaseGameActivity {

    private TextView _lblScreenTitle;
    private TextView _txtCoin;
    private ConstraintLayout _btnCoinStore;
    private TextView _txtTicketsLoss;
    private ImageView _AnimRound;
    private ImageView _btnProfile, _btnClose;

    private void init() {
        _lblScreenTitle = findViewById(R.id.lblScreenTitle);
        _txtCoin = findViewById(R.id.txtCoin);
        _btnCoinStore = findViewById(R.id.btnCoinStore);
        _txtTicketsLoss = findViewById(R.id.txtTicketsLoss);
        _AnimRound = findViewById(R.id.AnimRound);
        _btnProfile = findViewById(R.id.btnProfile);
        _btnClose = findViewById(R.id.btnClose);

    }

    private void setUpViews() {
        // A missing "winnerCoin" extra shows as 0.
        int coinValueLoss = getIntent().getIntExtra("winnerCoin", 0);
        String type = getIntent().getStringExtra("type");
        // The "type" extra must be non-null, or equals throws. An empty string clears the label
        // and keeps the coin-store button. Any other text is shown, and the store button is
        // hidden.
        if (type.equals(""))
            _txtTicketsLoss.setText("");
        else {
            _txtTicketsLoss.setText(type);
            _btnCoinStore.setVisibility(View.GONE);
        }

        _lblScreenTitle.setTypeface(AppManager.INSTANCE.getFont());
        _txtCoin.setTypeface(AppManager.INSTANCE.getFont());
        _txtTicketsLoss.setTypeface(AppManager.INSTANCE.getFont());
        AppUtils.loadImage(this._btnProfile, CoinWallet.getAvatar(), R.drawable.game_avtar_a);
        _txtCoin.setText(String.valueOf(coinValueLoss));
        // The rotation animation from R.anim.rotate is attached to the round image.
        _AnimRound.setAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
    }


    /**
     * The amount is stored under the "winnerCoin" extra, which setUpViews reads back with a default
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
        setContentView(R.layout.spin_activity_losser_screen);
        // init must run before setUpViews and setListeners, because both use the fields it binds.
        init();
        setUpViews();
        setListeners();
        initLiveEventBus();
    }

    private void setListeners() {
        _btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        SoundEffects.onButtonClick();
        // Each game screen's handler is static and may be null when that screen isn't alive, so
        // each one is checked before use.
        if (SpinWheel.mHandler != null) {
            Message msg = new Message();
            // Message 680 makes SlotMachine's handler reset its buttons and coin label.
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
