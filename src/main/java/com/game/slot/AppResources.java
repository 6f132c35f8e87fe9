package com.game.slot;

/**
 * The slot screens' resources under the names those screens use; each is the value of
 * com.game.slot.R.
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class IdResources {
        public static final int AnimRound = R.id.AnimRound;
        public static final int btnClose = R.id.btnClose;
        public static final int btnCoinStore = R.id.btnCoinStore;
        public static final int btnProfile = R.id.btnProfile;
        public static final int btnStart = R.id.btnStart;
        public static final int coinAnimations = R.id.coinAnimations;
        public static final int image1 = R.id.image1;
        public static final int image2 = R.id.image2;
        public static final int image3 = R.id.image3;
        public static final int image4 = R.id.image4;
        public static final int image5 = R.id.image5;
        public static final int image6 = R.id.image6;
        public static final int image7 = R.id.image7;
        public static final int image8 = R.id.image8;
        public static final int image9 = R.id.image9;
        public static final int lblResult = R.id.lblResult;
        public static final int lblScreenTitle = R.id.lblScreenTitle;
        public static final int txtCoin = R.id.txtCoin;
        public static final int txtTicketsLoss = R.id.txtTicketsLoss;
    }

    public static final class LayoutResources {
        public static final int spin_activity_losser_screen = R.layout.spin_activity_losser_screen;
        public static final int spin_activity_slot_machine = R.layout.spin_activity_slot_machine;
    }

    public static final class StringResources {
        public static final int game_better_luck_next = R.string.game_better_luck_next;
        public static final int game_congratulations = R.string.game_congratulations;
        public static final int game_no_coins_tips = R.string.game_no_coins_tips;
    }

    public static final class DrawableResources {
        public static final int game_avtar_a = R.drawable.game_avtar_a;
        public static final int game_btn_slot_spin = R.drawable.game_btn_slot_spin;
        public static final int game_btn_slot_spin_press = R.drawable.game_btn_slot_spin_press;
    }

    public static final class AnimResources {
        public static final int rotate = R.anim.rotate;
    }

    public static final class layout {
        public static final int spin_image_view_scrolling = R.layout.spin_image_view_scrolling;
        public static final int spin_image_view_small_scrolling = R.layout.spin_image_view_small_scrolling;
    }

    public static final class id {
        public static final int current_image = R.id.current_image;
        public static final int next_image = R.id.next_image;
    }

    public static final class drawable {
        public static final int game_candy = R.drawable.game_candy;
        public static final int game_cap = R.drawable.game_cap;
        public static final int game_diamond_purpul = R.drawable.game_diamond_purpul;
        public static final int game_doller = R.drawable.game_doller;
        public static final int game_gold = R.drawable.game_gold;
        public static final int game_hat_blue = R.drawable.game_hat_blue;
    }
}
