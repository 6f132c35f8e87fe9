/*
 * Glide calls transition with each arriving resource; it builds a fresh animation from the factory
 * for the target view's context and starts it on that view.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import com.bumptech.glide.request.transition.Transition;

/**
 * Runs the animation its factory builds on the target's view each time a resource arrives.
 */
public class LazyFetcher<R> implements Transition<R> {
    /**
     * Builds the animation for a view's context.
     */
    public interface Factory {
        Animation build(Context context);
    }

    private final Factory factory;

    public LazyFetcher(Factory factory) {
        this.factory = factory;
    }

    /**
     * Always returns false, so the target still sets the resource itself.
     */
    @Override
    public boolean transition(R current, ViewAdapter adapter) {
        View view = adapter.getView();
        // A target without a view has nothing to animate, so the animation is skipped.
        if (view != null) {
            // Clearing first stops an animation left running from an earlier resource, so the new
            // one starts from its beginning.
            view.clearAnimation();
            view.startAnimation(factory.build(view.getContext()));
        }
        return false;
    }
}
