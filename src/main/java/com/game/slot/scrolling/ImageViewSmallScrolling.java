/*
 * Plays a reel spin on two stacked images inflated from spin_image_view_small_scrolling, sliding
 * each symbol up and out while the next slides in. Each call to setValueRandom runs a single
 * slide; the slide's end callback chains another or, when old_value reaches countAnimation, places
 * the final symbol in next_img and notifies the SpinEventListener. old_value is the only step
 * counter and is cleared once the reel stops.
 */
package com.game.slot.scrolling;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.game.slot.R;

import unnamed.AppUtils;
import unnamed.SpinEventListener;

public class ImageViewSmallScrolling extends FrameLayout {

    ImageView current_img, next_img;
    private static int ANIMATION_DUR = 150;
    /**
     * last_result mirrors the last symbol drawn and old_value the slides completed so far; a stop
     * resets both to 0.
     */
    int last_result = 0 , old_value = 0;
    SpinEventListener reelStopListener;

    public ImageViewSmallScrolling(Context context) {
        super(context);
        init(context);
    }

    public ImageViewSmallScrolling(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.spin_image_view_small_scrolling, this);

        current_img = getRootView().findViewById(R.id.current_image);
        next_img = getRootView().findViewById(R.id.next_image);
        next_img.setTranslationY(getHeight());
    }

    /**
     * Any value unequal to all five checked AppUtils constants falls through to game_gold; the tag
     * keeps the raw value for getValue.
     */
    private void setImage(ImageView imageView, int value) {
        if (value == AppUtils.SYMBOL_CANDY)
            imageView.setImageResource(R.drawable.game_candy);
        else if (value == AppUtils.SYMBOL_CAP)
            imageView.setImageResource(R.drawable.game_cap);
        else if (value == AppUtils.SYMBOL_DIAMOND_PURPLE)
            imageView.setImageResource(R.drawable.game_diamond_purpul);
        else if (value == AppUtils.SYMBOL_DOLLAR)
            imageView.setImageResource(R.drawable.game_doller);
        else if (value == AppUtils.SYMBOL_HAT_BLUE)
            imageView.setImageResource(R.drawable.game_hat_blue);
        else
            imageView.setImageResource(R.drawable.game_gold);
        imageView.setTag(value);
        last_result = value;
    }

    /**
     * Runs countAnimation + 1 slides of ANIMATION_DUR ms each. For example, countAnimation 2 gives
     * three slides, 450 ms in all. countAnimation must not be negative, because old_value only
     * counts up from 0 and is tested for equality. setReelStopListener must be called before the last
     * slide ends.
     */
    public void setValueRandom(final int value, final int countAnimation) {
        current_img.animate().translationY(-getHeight()).setDuration(ANIMATION_DUR).start();
        // next_img is placed one own-height below and rises to 0 while current_img moves up by the
        // view height.
        next_img.setTranslationY(next_img.getHeight());
        next_img.animate().translationY(0f).setDuration(ANIMATION_DUR).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // current_img is redrawn with old_value % 6 after every slide, so three slides
                // show 0, 1, then 2.
                setImage(current_img, old_value % 6);
                current_img.setTranslationY(0);

                // Keep scrolling until the requested number of steps has been shown
                if (old_value != countAnimation) {
                    current_img.setVisibility(VISIBLE);
                    setValueRandom(value, countAnimation);
                    // The increment lands before the next slide ends, because setValueRandom
                    // returns as soon as the animations are started.
                    old_value++;
                } else {
                    last_result = 0;
                    old_value = 0;
                    current_img.setVisibility(GONE);
                    setImage(next_img, value);
                    // Reports value % 6 rather than value; value 7 is reported as 1 though
                    // getValue still returns 7.
                    reelStopListener.onReelStopped(value % 6, countAnimation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    public int getValue(){
        // Valid only after a spin has stopped; before that next_img has no tag and this throws
        // NullPointerException.
        return Integer.parseInt(next_img.getTag().toString());
    }

    public void setReelStopListener(SpinEventListener reelStopListener) {
        this.reelStopListener = reelStopListener;
    }
}
