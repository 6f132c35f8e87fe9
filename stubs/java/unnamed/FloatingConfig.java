/*
 * Stand-in for the window builder of the FloatingX floating-window library, which no registry here
 * serves: only the members this app calls. Written from the app's calls. The window is a view laid
 * over the activity's content.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.petterp.floatingx.assist.FxDisplayMode;
import com.petterp.floatingx.assist.FxGravity;

/** The settings of a floating window over an activity; attach() shows it there */
public final class FloatingConfig {
    private final Builder settings;

    private FloatingConfig(Builder settings) {
        this.settings = settings;
    }

    public static final class Builder {
        int layoutRes;
        boolean draggable;
        boolean adsorbEdge;
        boolean switchable;
        FxGravity gravity = FxGravity.RIGHT_OR_TOP;
        FxDisplayMode displayMode = FxDisplayMode.Normal;
        int marginHorizontal;
        int marginVertical;
        float offsetX;
        float offsetY;
        boolean animate;

        public Builder setLayoutRes(int layoutRes) { this.layoutRes = layoutRes; return this; }

        public Builder setDraggable(boolean draggable) { this.draggable = draggable; return this; }

        /** After a drag the window moves to the nearer side edge */
        public Builder setAdsorbEdge(boolean adsorbEdge) { this.adsorbEdge = adsorbEdge; return this; }

        /** Whether the window may be switched off; kept with the settings */
        public Builder setSwitchable(boolean switchable) { this.switchable = switchable; return this; }

        public Builder setGravity(FxGravity gravity) { this.gravity = gravity; return this; }

        public Builder setDisplayMode(FxDisplayMode displayMode) { this.displayMode = displayMode; return this; }

        public Builder setMarginHorizontal(int margin) { this.marginHorizontal = margin; return this; }

        public Builder setMarginVertical(int margin) { this.marginVertical = margin; return this; }

        public Builder setOffset(float x, float y) { this.offsetX = x; this.offsetY = y; return this; }

        /** Whether the move to the edge is animated */
        public Builder setAnimate(boolean animate) { this.animate = animate; return this; }

        public FloatingConfig build() { return new FloatingConfig(this); }
    }

    /** Lays the window over the activity's content, hidden until show() */
    public FloatingWindow attach(Activity activity) {
        // Here the window joins only the given activity's content, whereas a FloatingX window of
        // app scope moves into each activity as that activity comes to the front.
        ViewGroup content = activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, settings.gravity.value);
        params.setMargins(settings.marginHorizontal, settings.marginVertical,
                settings.marginHorizontal, settings.marginVertical);
        View view = LayoutInflater.from(activity).inflate(settings.layoutRes, content, false);
        view.setTranslationX(settings.offsetX);
        view.setTranslationY(settings.offsetY);
        view.setVisibility(View.GONE);
        content.addView(view, params);
        return new FloatingWindow(view, settings);
    }

    /** A floating window laid over an activity */
    public static final class FloatingWindow {
        private final View view;
        private final Controller controller;

        FloatingWindow(View view, Builder settings) {
            this.view = view;
            this.controller = new Controller(view, settings);
        }

        public Controller getController() { return controller; }

        public void show() { view.setVisibility(controller.visible ? View.VISIBLE : View.GONE); }

        /** The window's inflated layout */
        @Nullable
        public View getMenuView() { return view; }
    }

    /** Changes a shown window: whether it can be dragged and whether it shows */
    public static final class Controller implements View.OnTouchListener {
        private final View view;
        private final Builder settings;
        private boolean draggable;
        boolean visible = true;
        private float lastX;
        private float lastY;

        @SuppressLint("ClickableViewAccessibility")
        Controller(View view, Builder settings) {
            this.view = view;
            this.settings = settings;
            setDraggable(settings.draggable);
        }

        @SuppressLint("ClickableViewAccessibility")
        public void setDraggable(boolean draggable) {
            this.draggable = draggable && settings.displayMode == FxDisplayMode.Normal;
            view.setOnTouchListener(this.draggable ? this : null);
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
            if (!visible) view.setVisibility(View.GONE);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    v.setTranslationX(v.getTranslationX() + event.getRawX() - lastX);
                    v.setTranslationY(v.getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // This stub always snaps to the left or right edge and has no setting for
                    // FxAdsorbDirection, whereas FloatingX can also snap to the top or bottom
                    // edge.
                    if (settings.adsorbEdge) moveToEdge(v);
                    return true;
                default:
                    return false;
            }
        }

        /** Moves the window to the side edge its centre is nearer to */
        private void moveToEdge(View v) {
            View parent = (View) v.getParent();
            if (parent == null) return;
            float left = v.getLeft() + v.getTranslationX();
            float center = left + v.getWidth() / 2f;
            float targetLeft = center < parent.getWidth() / 2f
                    ? settings.marginHorizontal
                    : parent.getWidth() - settings.marginHorizontal - v.getWidth();
            float target = v.getTranslationX() + targetLeft - left;
            if (settings.animate) {
                ValueAnimator animator = ValueAnimator.ofFloat(v.getTranslationX(), target);
                animator.addUpdateListener(a -> v.setTranslationX((float) a.getAnimatedValue()));
                animator.start();
            } else {
                v.setTranslationX(target);
            }
        }
    }
}
