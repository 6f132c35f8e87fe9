/*
 * A 3x3 slot game. The start button takes PLAY_COINS from CoinWallet and spins all nine reels, and
 * each reel reports its stop to onReelStopped. After the ninth stop, every matching line adds
 * BONUS. One second later the result text and coin animation are shown, and two seconds after that
 * the winner or loss screen opens. The static mHandler lets those screens send 680 back to
 * re-enable the buttons and refresh the coin count. count_done and the buttons' clickable state
 * hold the spin's progress between calls.
 */
package com.game.slot;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.game.slot.scrolling.ImageViewSmallScrolling;

import java.util.Random;

import unnamed.AppManager;
import unnamed.AppUtils;
import unnamed.CoinWallet;
import unnamed.SoundEffects;
import unnamed.SpinEventListener;

public class SlotMachine extends BaseGameActivity implements View.OnClickListener, SpinEventListener {

    /**
     * Coins added for each matching line.
     */
    private static final int BONUS = 120;
    /**
     * Cost of one spin, also passed to the loss screen as its amount.
     */
    private static final int PLAY_COINS = 100;
    private ConstraintLayout _coinAnimations;
    private TextView _lblResult;
    private TextView _lblScreenTitle;
    private TextView _txtTotalCoin;
    private ImageView _btnStart;
    private ImageView _btnClose;
    private ImageViewSmallScrolling _image1, _image2, _image3,
            _image4, _image5, _image6, _image7, _image8, _image9;
    /**
     * Reels stopped so far in the current spin, from 0 to 8.
     */
    private int count_done = 0;
    private Random random = new Random();
    /**
     * Static so the result screens can post to it. initHandler sets it, and onBackPressed clears
     * it when leaving.
     */
    public static Handler mHandler;

    private void init() {
        _coinAnimations = findViewById(R.id.coinAnimations);
        _lblResult = findViewById(R.id.lblResult);
        _lblScreenTitle = findViewById(R.id.lblScreenTitle);
        _txtTotalCoin = findViewById(R.id.txtCoin);
        _btnStart = findViewById(R.id.btnStart);
        _btnClose = findViewById(R.id.btnClose);

        _image1 = findViewById(R.id.image1);
        _image2 = findViewById(R.id.image2);
        _image3 = findViewById(R.id.image3);
        _image4 = findViewById(R.id.image4);
        _image5 = findViewById(R.id.image5);
        _image6 = findViewById(R.id.image6);
        _image7 = findViewById(R.id.image7);
        _image8 = findViewById(R.id.image8);
        _image9 = findViewById(R.id.image9);
    }

    private void setListeners() {
        _btnStart.setOnClickListener(this);
        _btnClose.setOnClickListener(this);
        _image1.setReelStopListener(this);
        _image2.setReelStopListener(this);
        _image3.setReelStopListener(this);
        _image4.setReelStopListener(this);
        _image5.setReelStopListener(this);
        _image6.setReelStopListener(this);
        _image7.setReelStopListener(this);
        _image8.setReelStopListener(this);
        _image9.setReelStopListener(this);
    }

    /**
     * Runs from onCreate and on message 680. It re-enables both buttons, hides the coin animation
     * and shows the current coin total.
     */
    private void onResetData() {
        _btnStart.setImageResource(R.drawable.game_btn_slot_spin);
        _btnStart.setClickable(true);
        _btnClose.setClickable(true);
        _coinAnimations.setVisibility(View.GONE);
        onRefreshData();
    }

    private void onRefreshData() {
        _txtTotalCoin.setText(String.valueOf(CoinWallet.getCoins()));
    }

    private void setUpViews() {
        _lblScreenTitle.setTypeface(AppManager.INSTANCE.getFont());
        _txtTotalCoin.setTypeface(AppManager.INSTANCE.getFont());
        _lblResult.setTypeface(AppManager.INSTANCE.getFont());
    }

    /**
     * Each reel calls this once when it stops. symbol and steps are not used here.
     */
    @Override
    public void onReelStopped(int symbol, int steps) {
        // wait until all nine reels have stopped
        if (count_done < 8) {
            // Example: the first eight stops raise the count from 0 to 8, and the ninth stop finds
            // 8 and scores the spin.
            count_done++;
        } else {
            SoundEffects.onSpinStop();
            // Cleared so the next spin counts its nine stops from zero.
            count_done = 0;

            // Twelve lines are checked, with image1 to image3 as the top row: three rows, three
            // columns, two diagonals and four three-cell shapes through image5 (1-5-7, 3-5-9,
            // 1-5-3, 7-5-9). Lines overlap, so nine equal reels give 12 × 120 = 1440, and a
            // matching top row alone gives 120.
            int coinWin = 0;
            if ((_image1.getValue() == _image2.getValue()) && (_image2.getValue() == _image3.getValue())) {
                coinWin = coinWin + BONUS;
            }
            if ((_image4.getValue() == _image5.getValue()) && (_image5.getValue() == _image6.getValue())) {
                coinWin = coinWin + BONUS;
            }
            if ((_image7.getValue() == _image8.getValue()) && (_image8.getValue() == _image9.getValue())) {
                coinWin = coinWin + BONUS;
            }
            if ((_image1.getValue() == _image4.getValue()) && (_image4.getValue() == _image7.getValue())) {
                coinWin = coinWin + BONUS;
            }
            if ((_image2.getValue() == _image5.getValue()) && (_image5.getValue() == _image8.getValue())) {
                coinWin = coinWin + BONUS;
            }
            if ((_image3.getValue() == _image6.getValue()) && (_image6.getValue() == _image9.getValue())) {
                coinWin = coinWin + BONUS;
            }
            if ((_image1.getValue() == _image5.getValue()) && (_image5.getValue() == _image9.getValue())) {
                coinWin = coinWin + BONUS;
            }
            if ((_image3.getValue() == _image5.getValue()) && (_image5.getValue() == _image7.getValue())) {
                coinWin = coinWin + BONUS;
            }
            if ((_image1.getValue() == _image5.getValue()) && (_image5.getValue() == _image7.getValue())) {
                coinWin = coinWin + BONUS;
            }
            if ((_image3.getValue() == _image5.getValue()) && (_image5.getValue() == _image9.getValue())) {
                coinWin = coinWin + BONUS;
            }
            if ((_image1.getValue() == _image5.getValue()) && (_image5.getValue() == _image3.getValue())) {
                coinWin = coinWin + BONUS;
            }
            if ((_image7.getValue() == _image5.getValue()) && (_image5.getValue() == _image9.getValue())) {
                coinWin = coinWin + BONUS;
            }
            // No line matched, so the loss text and a zero amount go to onWinnerOn.
            if (coinWin == 0) {
                onWinnerOn(0, getString(R.string.game_better_luck_next));
            } else {
                onWinnerOn(coinWin, getString(R.string.game_congratulations));
            }
        }
    }

    @Override
    public void onBackPressed() {
        SoundEffects.onButtonClick();
        // Back is ignored while the reels spin (the start button stays unclickable until the result
        // is closed) and while the result animation is showing, so the stake's result still comes.
        if (!_btnStart.isClickable() || _coinAnimations.getVisibility() == View.VISIBLE) {

        } else {
            if (mHandler != null) {
                // Pending messages are dropped and the static reference is cleared, so the result
                // screens' null checks skip this screen once it is gone.
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == _btnClose) {
            onBackPressed();

        } else if (v == _btnStart) {
            SoundEffects.onButtonClick();
            int totalCoins = CoinWallet.getCoins();
            // A spin needs at least 100 coins; for example, 250 becomes 150.
            if (totalCoins >= PLAY_COINS) {
                CoinWallet.setCoins(totalCoins - PLAY_COINS);
                _btnStart.setImageResource(R.drawable.game_btn_slot_spin_press);
                // Both buttons stay disabled until message 680 runs onResetData.
                _btnStart.setClickable(false);
                _btnClose.setClickable(false);
                SoundEffects.onSpinStart();
                // nextInt(16)+5 gives 5 to 20, nextInt(21)+5 gives 5 to 25 and nextInt(11)+5 gives
                // 5 to 15. image1, image4 and image7 share the first value, image2, image5 and
                // image8 the second, and image3, image6 and image9 the third.
                int _valueImage123 = random.nextInt(16) + 5;
                int _valueImage456 = random.nextInt(21) + 5;
                int _valueImage789 = random.nextInt(11) + 5;

                // random.nextInt(6) gives a first argument from 0 to 5 for each reel.
                _image1.setValueRandom(random.nextInt(6 ), _valueImage123);
                _image2.setValueRandom(random.nextInt(6 ), _valueImage456);
                _image3.setValueRandom(random.nextInt(6 ), _valueImage789);
                _image4.setValueRandom(random.nextInt(6 ), _valueImage123);
                _image5.setValueRandom(random.nextInt(6 ), _valueImage456);
                _image6.setValueRandom(random.nextInt(6 ), _valueImage789);
                _image7.setValueRandom(random.nextInt(6 ), _valueImage123);
                _image8.setValueRandom(random.nextInt(6 ), _valueImage456);
                _image9.setValueRandom(random.nextInt(6), _valueImage789);
            } else {
                AppUtils.showMessage(this, getString(R.string.game_no_coins_tips));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spin_activity_slot_machine);
        init();
        setUpViews();
        setListeners();
        onResetData();
        initHandler();
    }

    private void initHandler() {
        // The Handler is built on the thread running onCreate, so its callback runs there.
        // Returning false also lets Handler.handleMessage run.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 680:
                        resetData(SlotMachine.this);
                        break;

                    // Message 100 updates only the coin label and leaves the buttons as they are.
                    case 100:
                        refreshCoins(SlotMachine.this);
                        break;
                }
                return false;
            }
        });
    }

    private void onWinnerOn(final int valueWin, final String text) {
        // postDelayed runs the display on the button's thread after 1000 ms. Both branches set the
        // same label and differ only in the sound.
        _btnStart.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (valueWin == 0) {
                    getResultLabel(SlotMachine.this).setText(text);
                    SoundEffects.onLose();
                } else {
                    getResultLabel(SlotMachine.this).setText(text);
                    SoundEffects.onWin();
                }
                getCoinAnimations(SlotMachine.this).setVisibility(View.VISIBLE);
                // This starts the second delay, so a result screen opens about 3 seconds after the
                // last reel stops.
                showWinner(SlotMachine.this, valueWin);
            }
        }, 1000L);
    }

    private void onWinnerShow(final int valueWin) {
        _btnStart.postDelayed(new Runnable() {
            @Override
            public void run() {
                getCoinAnimations(SlotMachine.this).setVisibility(View.GONE);
                if (valueWin != 0) {
                    // The winning total goes to the winner screen with an empty type.
                    WinnerScreen.startWinner(SlotMachine.this, valueWin, "");
                } else {
                    // A loss shows PLAY_COINS (100) as the amount, and the empty type keeps the
                    // loss screen's coin-store button visible.
                    LosserScreen.startLosser(SlotMachine.this,  PLAY_COINS,"");
                }
            }
        }, 2000L);
    }

    /**
     * These static helpers take the instance explicitly, and the anonymous Runnable and Handler
     * callbacks above call them with SlotMachine.this.
     */
    public static ConstraintLayout getCoinAnimations(SlotMachine instance) {
        return instance._coinAnimations;
    }

    public static TextView getResultLabel(SlotMachine instance) {
        return instance._lblResult;
    }

    public static void resetData(SlotMachine instance) {
        instance.onResetData();
    }

    public static void refreshCoins(SlotMachine instance) {
        instance.onRefreshData();
    }

    public static void showWinner(SlotMachine instance, int valueWin) {
        instance.onWinnerShow(valueWin);
    }
}
