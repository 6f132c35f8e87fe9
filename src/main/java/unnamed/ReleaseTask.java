/*
 * Runnable that, while holding the owner's lock, calls release on the owner's callback when one is
 * set.
 */
package unnamed;

public final class ReleaseTask implements Runnable {
    public final CallbackHolder owner;

    @Override
    public final void run() {
        synchronized (CallbackHolder.getLock(this.owner)) {
            if (CallbackHolder.getCallback(this.owner) != null) {
                CallbackHolder.getCallback(this.owner).release();
            }
        }
    }

    public ReleaseTask(CallbackHolder owner) {
        this.owner = owner;
    }
}
