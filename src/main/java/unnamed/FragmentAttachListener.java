package unnamed;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * A callback that is invoked when a fragment is attached.
 */
public interface FragmentAttachListener {

    /**
     * Called when a fragment is attached.
     */
    @MainThread
    void onFragmentAttached(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment);
}
