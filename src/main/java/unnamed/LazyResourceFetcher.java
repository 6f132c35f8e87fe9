package unnamed;

import com.bumptech.glide.load.DataSource;

public class LazyResourceFetcher<R> implements FetcherSource<R> {
    public final LazyFetcher.Factory fetcherFactory;
    public LazyFetcher<R> fetcher;

    public LazyResourceFetcher(LazyFetcher.Factory fetcherFactory) {
        this.fetcherFactory = fetcherFactory;
    }

    @Override
    public Fetcher<R> fetch(DataSource dataSource, boolean isRecursive) {
        // Only recursive requests not served from the memory cache share one LazyFetcher, built on
        // first need. All others get Fetchers.cancellable().
        if (dataSource != DataSource.MEMORY_CACHE && isRecursive) {
            if (fetcher == null) {
                fetcher = new LazyFetcher<>(fetcherFactory);
            }
            return fetcher;
        } else {
            return Fetchers.cancellable();
        }
    }
}
