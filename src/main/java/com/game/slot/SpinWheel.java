/*
 * Runs a paid spin of a prize wheel. A spin tap takes PLAY_COINS from the wallet, draws a stop
 * index from 0 to 11 and hands the wheel image and a final angle to WheelSpinner. When the
 * animation ends, the prize for that index is looked up and a winner or loser screen opens two
 * seconds later. Both buttons stay disabled and back presses are ignored until message 680 arrives
 * on the static handler, which WinnerScreen sends when it is closed. Message 100 refreshes the
 * coin label.
 */
package com.game.slot;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Random;

import unnamed.AppManager;
import unnamed.AppUtils;
import unnamed.CoinWallet;
import unnamed.SoundEffects;
import unnamed.WheelSpinner;

public class SpinWheel extends BaseGameActivity implements View.OnClickListener{

    /**
     * Static so other screens can post to this activity. It is created at the end of onCreate and
     * nulled on back, so senders must check it for null first.
     */
    public static Handler mHandler;
    private ConstraintLayout _coinAnimations;
    private ImageView _imgWheel, _btnSpin,_btnClose;
    private TextView _txtResult,  _txtFreeSpin, _txtCoin,_lblScreenTitle;
    private WheelSpinner _spinWheelManager;
    /**
     * _stopWheelPoint holds the index drawn by the last spin and is read in onSpinEnd to look up
     * the prize.
     */
    private int degree = 0, _stopWheelPoint = 0;
    /**
     * Coin cost taken from the wallet for each spin.
     */
    private final static int PLAY_COINS = 100;


    private void startSpinnerWheel() {
        // Both buttons are disabled for the whole spin and result flow; only onResetData turns
        // them back on.
        _btnSpin.setClickable(false);
        _btnClose.setClickable(false);
        int _spinPosition = 0;
        Random r = new Random();
        // nextInt(12) yields 0 to 11 inclusive, matching the "12" passed to getAngleFor.
        _spinPosition = r.nextInt(12);
        //This is The Final Ractangel Spiner End Position
        _stopWheelPoint = _spinPosition;
        // 3600 is ten full turns, added before the segment's own angle so the wheel visibly spins
        // before stopping on the drawn index.
        int finalAngle = 3600 + AppUtils.getAngleFor("12", _spinPosition);
        degree = finalAngle;
        _spinWheelManager.startSpin(_imgWheel, finalAngle);
    }

    @Override
    public void onBackPressed() {
        SoundEffects.onSpinStop();
        // The coin overlay is visible from spin end until reset, so a back press during that time
        // does nothing and the pending result screen is not orphaned.
        if (_coinAnimations.getVisibility() == View.VISIBLE) return;
        if (mHandler != null) {
            // Pending messages are dropped and the field nulled so other screens, which check for
            // null, stop posting to this finished activity.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == _btnClose) {
            onBackPressed();
        } else if (view == _btnSpin) {
            SoundEffects.onSpinStop();
            int totalCoins = CoinWallet.getCoins();
            // A spin needs the full cost on hand: with 150 coins the wallet drops to 50 and the
            // wheel spins, while 99 coins only shows a toast.
            if (totalCoins >= PLAY_COINS) {
                CoinWallet.setCoins(totalCoins - PLAY_COINS);
                startSpinnerWheel();
            } else {
                AppUtils.showToast(SpinWheel.this, getString(R.string.game_no_coins_tips));
            }
        }
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.spin_activity_spin_wheel);
        init();
        setUpViews();
        setListeners();
        onRefreshData();
        // The handler is published last, after every view it touches has been bound.
        initHandler();
    }

    private void setListeners() {
        _btnClose.setOnClickListener(this);
        _btnSpin.setOnClickListener(this);
    }

    private void init() {
        _txtFreeSpin = findViewById(R.id.txtFreeSpin);
        _coinAnimations = findViewById(R.id.coinAnimations);
        // The overlay starts hidden; its visibility doubles as the result-pending flag checked in
        // onBackPressed.
        _coinAnimations.setVisibility(View.GONE);
        _txtResult = findViewById(R.id.txtResult);
        _imgWheel = findViewById(R.id.SpinerWheel);
        _btnSpin = findViewById(R.id.btnSpeen);
        _txtCoin = findViewById(R.id.txtCoin);
        _lblScreenTitle = findViewById(R.id.lblScreenTitle);
        _btnClose = findViewById(R.id.btnClose);
    }

    private void initHandler() {
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        onRefreshData();
                        break;
                    case 680:
                        onResetData();
                        break;
                }
                // Returning false lets the Handler's own handleMessage run too, which does nothing
                // for a plain Handler.
                return false;
            }
        });
    }


    private void setUpViews() {
        _txtFreeSpin.setTypeface(AppManager.INSTANCE.getFont());
        _txtResult.setTypeface(AppManager.INSTANCE.getFont());
        _txtCoin.setTypeface(AppManager.INSTANCE.getFont());
        _lblScreenTitle.setTypeface(AppManager.INSTANCE.getFont());
        _spinWheelManager = new WheelSpinner(new WheelSpinner.WheelSpinListener() {
            @Override
            public void onSpinEnd(Animation anim) {
                _coinAnimations.setVisibility(View.VISIBLE);
                // The prize is read by the "DailySpin" key and the stopped index; any value of 0
                // or less is treated as a loss.
                final int _coin = AppUtils.getSavedCoins("DailySpin", _stopWheelPoint);
                if (_coin > 0) {
                    _txtResult.setText(getString(R.string.game_congratulations));
                    SoundEffects.onWin();
                    // The 2000 ms delay leaves the result text and sound on screen before the
                    // winner screen opens with the prize amount.
                    _txtResult.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WinnerScreen.startWinner(SpinWheel.this, _coin, "");
                        }
                    }, 2000);
                } else {
                    _txtResult.setText(getString(R.string.game_better_luck_next));
                    SoundEffects.onLose();
                    _txtResult.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The loser screen is opened with 0 coins and an empty type.
                            LosserScreen.startLosser(SpinWheel.this, 0, "");
                        }
                    }, 2000);
                }
            }

            @Override
            public void onSpinStart(Animation anim) {
                SoundEffects.onSpinStart();
            }
        });
    }

    /**
     * Undoes startSpinnerWheel and onSpinEnd by hiding the overlay and re-enabling both buttons,
     * so another spin can start.
     */
    private void onResetData() {
        _coinAnimations.setVisibility(View.GONE);
        _btnSpin.setClickable(true);
        _btnClose.setClickable(true);

    }

    private void onRefreshData() {
        _txtCoin.setText(String.valueOf(CoinWallet.getCoins()));
    }

}
