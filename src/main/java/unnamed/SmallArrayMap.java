/*
 * Splits a sorted map's entries between a list for the first ones and a TreeMap that keeps the
 * rest in natural key order. Static accessors take the map as a raw argument and hand out the live
 * list and map, not copies. After makeImmutable, checkMutable throws, so writers call it before
 * changing either store.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A sorted map that keeps its first entries in a list and the rest in an overflow map; these are
 * the parts MergedMapIterator reads.
 */
public class SmallArrayMap<K extends Comparable<K>, V> {
    private final List<Map.Entry<K, V>> entries = new ArrayList<>();
    private final Map<K, V> overflow = new TreeMap<>();
    private boolean immutable;

    public static List entryList(SmallArrayMap map) {
        return map.entries;
    }

    public static Map overflowEntries(SmallArrayMap map) {
        return map.overflow;
    }

    /** Throws UnsupportedOperationException once the map is made immutable. */
    public static void checkMutable(SmallArrayMap map) {
        if (map.immutable) {
            throw new UnsupportedOperationException();
        }
    }

    /** Removes the list entry at index and returns its value. */
    public static Object removeEntryAt(SmallArrayMap map, int index) {
        // Later list entries shift down by one; an index outside the list throws
        // IndexOutOfBoundsException.
        return ((Map.Entry) map.entries.remove(index)).getValue();
    }

    public void makeImmutable() {
        immutable = true;
    }
}
