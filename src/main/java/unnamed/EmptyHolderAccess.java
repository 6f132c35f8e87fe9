package unnamed;

/**
 * Marks the constructor of EmptyHolder that its outer code calls.
 */
public final class EmptyHolderAccess {
}
