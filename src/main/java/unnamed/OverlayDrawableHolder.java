/*
 * Implements OverlayHost by forwarding drawable and view additions and removals to the overlay of
 * one ViewGroup, fetched once in the constructor; ViewGroup.getOverlay needs API 18, which the
 * annotation states.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

@RequiresApi(18)
public class OverlayDrawableHolder implements OverlayHost {

    public final ViewGroupOverlay overlay;

    public OverlayDrawableHolder(@NonNull ViewGroup viewGroup) {
        // The overlay is kept for the holder's whole life, so each add and remove acts on this
        // group's overlay.
        overlay = viewGroup.getOverlay();
    }

    @Override
    public void addDrawable(@NonNull Drawable drawable) {
        overlay.add(drawable);
    }

    @Override
    public void removeDrawable(@NonNull Drawable drawable) {
        overlay.remove(drawable);
    }

    @Override
    public void addView(@NonNull View view) {
        overlay.add(view);
    }

    @Override
    public void removeView(@NonNull View view) {
        overlay.remove(view);
    }
}
