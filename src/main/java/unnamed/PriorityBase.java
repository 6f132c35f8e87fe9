/*
 * The only member is getPriority, which each subclass implements.
 */
package unnamed;

/**
 * Something that reports a priority; higher runs first.
 */
public abstract class PriorityBase {
    public abstract int getPriority();
}
