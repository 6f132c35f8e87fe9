package unnamed;

/**
 * Marks the AuthOptions constructor that its builder calls.
 */
public final class AuthOptionsArgs {
}
