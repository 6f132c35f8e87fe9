package unnamed;

/**
 * Marks the MergedMapIterator constructor that SmallArrayMap's code calls.
 */
public final class MergedMapIteratorAccess {
}
