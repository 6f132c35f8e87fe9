/*
 * Stateless class whose access-taking constructor ignores its argument and delegates.
 */
package unnamed;

public final class EmptyHolder {

    public EmptyHolder() {
    }

    public EmptyHolder(EmptyHolderAccess access) {
        this();
    }
}
