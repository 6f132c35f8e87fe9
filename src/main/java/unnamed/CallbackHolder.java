/*
 * Keeps one callback beside a lock object made for each holder, so code that synchronizes on
 * getLock only excludes others working on the same holder. The static getters give outside code
 * both of them.
 */
package unnamed;

/**
 * Holds a callback that is released under a lock, as ReleaseTask does.
 */
public class CallbackHolder {
    /**
     * Something that can be released once it is no longer needed.
     */
    public interface Callback {
        void release();
    }

    private final Object lock = new Object();
    private Callback callback;

    public CallbackHolder(Callback callback) {
        this.callback = callback;
    }

    public static Object getLock(CallbackHolder holder) {
        return holder.lock;
    }

    public static Callback getCallback(CallbackHolder holder) {
        return holder.callback;
    }
}
