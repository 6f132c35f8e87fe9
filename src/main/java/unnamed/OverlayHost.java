/*
 * Declares add and remove pairs for drawables and for views, and every argument is annotated
 * @NonNull.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * An overlay that drawables and views can be added to and removed from, above a view's content.
 */
public interface OverlayHost {
    void addDrawable(@NonNull Drawable drawable);

    void removeDrawable(@NonNull Drawable drawable);

    void addView(@NonNull View view);

    void removeView(@NonNull View view);
}
