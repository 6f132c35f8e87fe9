package unnamed;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.NoTransition;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.transition.TransitionFactory;

public class LazyResourceFetcher<R> implements TransitionFactory<R> {
    public final LazyFetcher.Factory fetcherFactory;
    public LazyFetcher<R> fetcher;

    public LazyResourceFetcher(LazyFetcher.Factory fetcherFactory) {
        this.fetcherFactory = fetcherFactory;
    }

    @Override
    public Transition<R> build(DataSource dataSource, boolean isRecursive) {
        // Only recursive requests not served from the memory cache share one LazyFetcher, built on
        // first need. All others get NoTransition.get().
        if (dataSource != DataSource.MEMORY_CACHE && isRecursive) {
            if (fetcher == null) {
                fetcher = new LazyFetcher<>(fetcherFactory);
            }
            return fetcher;
        } else {
            return NoTransition.get();
        }
    }
}
