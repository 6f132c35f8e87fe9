/*
 * Shows the result of a win. The coins are credited to the wallet when the screen is first
 * created, and the screen shows either a free-ticket message or the coin amount with a pulsing
 * double button. Closing it posts message 680 to the SpinWheel and SlotMachine handlers so they
 * reset, stops this screen's handler and animation, then hands control to
 * AppManager.handleTestPlayerLogin. Message 333 on this screen's static handler credits the same
 * win a second time.
 */
package com.game.slot;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppManager;
import unnamed.AppUtils;
import unnamed.CoinWallet;
import unnamed.SoundEffects;

public class WinnerScreen extends BaseGameActivity {


    private ImageView _btnProfile, _btnDoubleRequest, _btnClose, _AnimRound;
    /**
     * Coin amount read from the "winnerCoin" extra, 0 if absent.
     */
    private int _winCoins;
    /**
     * An empty type means a coin win; anything else is shown as the ticket text.
     */
    private String _type = "";
    private TextView _txtCoin, _lblCongratulations, _lblScreenTitle, _txtTicketsWinner;
    public static Handler mHandler;
    private AnimatorSet mAnimatorSet;
    private ConstraintLayout _btnCoinStore;

    /**
     * The extra keys here must match those read in setUpViews; callers pass "" as type for a plain
     * coin win.
     */
    public static void startWinner(Context context, int winCoins, String type) {
        Intent intent = new Intent(context, WinnerScreen.class);
        intent.putExtra("winnerCoin", winCoins);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        SoundEffects.onSpinStop();
        // Message 680 makes SpinWheel hide its overlay and re-enable its buttons; it is sent only
        // while that handler exists.
        if (SpinWheel.mHandler != null) {
            Message msg = new Message();
            msg.what = 680;
            SpinWheel.mHandler.sendMessage(msg);
        }
        // The same reset code is posted to SlotMachine's handler when it is set.
        if (SlotMachine.mHandler != null) {
            Message msg = new Message();
            msg.what = 680;
            SlotMachine.mHandler.sendMessage(msg);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mAnimatorSet != null) {
            // The pulse repeats forever, so it is cancelled here rather than left running.
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        // super.onBackPressed is not called; what follows is decided by
        // AppManager.handleTestPlayerLogin.
        AppManager.INSTANCE.handleTestPlayerLogin(WinnerScreen.this);
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.spin_activity_winner_screen);
        init();
        // b is null only on a fresh start, not when the activity is restored, which keeps the win
        // from being credited twice.
        setUpViews(b == null);
        setListeners();
        initHandler();
        initLiveEventBus();
    }

    private void setListeners() {
        _btnDoubleRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button only shows a toast; doubling happens only through message 333.
                AppUtils.showToast(WinnerScreen.this, "Reward Not Ready Try Again");
            }
        });
        _btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }


    /**
     * Pulses the double button from scale 1.0 to 1.1 and back, with both axes played together and
     * restarting endlessly.
     */
    private void animations() {
        final View mTarget = findViewById(R.id.btnDubleRequest);
        List<Animator> anims = new ArrayList<>();
        anims.add(ObjectAnimator.ofFloat(mTarget, "scaleX", 1.0f, 1.1f, 1.0f));
        anims.add(ObjectAnimator.ofFloat(mTarget, "scaleY", 1.0f, 1.1f, 1.0f));

        for (Animator anim : anims) {
            // The cast holds because only ObjectAnimators are added to the list above.
            ObjectAnimator objectAnimator = (ObjectAnimator) anim;
            objectAnimator.setRepeatMode(ValueAnimator.RESTART);
            objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }

        mAnimatorSet = new AnimatorSet();
        // Duration set on the AnimatorSet applies to each child, so one pulse cycle takes 1000 ms.
        mAnimatorSet.setDuration(1000);
        mAnimatorSet.playTogether(anims);
        mAnimatorSet.start();
    }

    private void init() {
        _btnCoinStore = findViewById(R.id.btnCoinStore);
        _btnCoinStore.setVisibility(View.GONE);
        _txtTicketsWinner = findViewById(R.id.txtTicketsWinner);
        _txtTicketsWinner.setVisibility(View.GONE);
        _lblScreenTitle = findViewById(R.id.lblScreenTitle);
        _lblCongratulations = findViewById(R.id.lblCongratulations);
        _txtCoin = findViewById(R.id.txtCoin);
        _AnimRound = findViewById(R.id.AnimRound);
        _btnProfile = findViewById(R.id.btnProfile);
        _btnDoubleRequest = findViewById(R.id.btnDubleRequest);
        _btnClose = findViewById(R.id.btnClose);
    }

    private void setUpViews(boolean firstShown) {
        _winCoins = 0;
        _lblScreenTitle.setTypeface(AppManager.INSTANCE.getFont());
        _lblCongratulations.setTypeface(AppManager.INSTANCE.getFont());
        _txtCoin.setTypeface(AppManager.INSTANCE.getFont());
        _txtTicketsWinner.setTypeface(AppManager.INSTANCE.getFont());

        AppUtils.loadImage(_btnProfile,CoinWallet.getAvatar(), R.drawable.game_avtar_a);

        _AnimRound.setAnimation(AnimationUtils.loadAnimation(WinnerScreen.this, R.anim.rotate));

        animations();
        _type = "";
        _type = getIntent().getStringExtra("type");
        _winCoins = getIntent().getIntExtra("winnerCoin", 0);
        // The win is credited to the wallet as soon as the screen is first built, before the player
        // taps anything; a screen made again (turned) has been paid already.
        if (firstShown) addChips(_winCoins);
        // A ticket win hides both the double button and the coin store and shows only the
        // formatted ticket text.
        if (!_type.equals("")) {
            _btnDoubleRequest.setVisibility(View.GONE);
            _txtTicketsWinner.setText(String.format(getString(R.string.game_win_free_tickets), _type));
            _txtTicketsWinner.setVisibility(View.VISIBLE);
            _btnCoinStore.setVisibility(View.GONE);
        } else {
            // The double button is hidden for wins over 2000 or when the wallet disallows
            // doubling: 2500 hides it, while 2000 keeps it if canDouble is true.
            if (_winCoins > 2000 || !CoinWallet.canDouble)
                _btnDoubleRequest.setVisibility(View.GONE);
            _txtCoin.setText(String.valueOf(_winCoins));
            _txtTicketsWinner.setVisibility(View.GONE);
            _btnCoinStore.setVisibility(View.VISIBLE);
        }
    }

    private void addChips(int _coins) {
        // Adds to the current balance: 300 held plus a 200 win leaves 500.
        CoinWallet.setCoins(CoinWallet.getCoins() + _coins);
    }

    private void initHandler() {
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 333:
                        // Credits _winCoins again on top of the first credit, so a 400 win ends as
                        // 800 in total.
                        addChips(_winCoins);
                        AppUtils.showToast(WinnerScreen.this, getString(R.string.game_win_coins_double));
                        break;
                }
                return false;
            }
        });
    }
}
