/*
 * Walks a SmallArrayMap first by position in its entry list and then by an iterator over its
 * overflow map. index holds the last list position returned and starts at -1. The overflow
 * iterator is created only when first needed.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

/**
 * Iterator over the map's entry list first, then over its overflow entries.
 */
public final class MergedMapIterator implements Iterator {
    public int index;
    public Iterator entryIterator;
    /**
     * Set by next and cleared by remove, which allows one removal per returned entry.
     */
    public boolean canRemove;
    public final SmallArrayMap owner;
    
    public MergedMapIterator(SmallArrayMap owner, MergedMapIteratorAccess access) {
        this.owner = owner;
        this.index = -1;
    }
    
    @Override
    public final boolean hasNext() {
        if (this.index + 1 < SmallArrayMap.entryList(this.owner).size()) {
            return true;
        }
        if (SmallArrayMap.overflowEntries(this.owner).isEmpty()) {
            return false;
        }
        // The emptiness check comes first, so no overflow iterator is created for an empty
        // overflow map.
        return this.getEntryIterator().hasNext();
    }
    
    @Override
    public final Object next() {
        this.canRemove = true;
        return ++this.index < SmallArrayMap.entryList(this.owner).size()
                ? (Map.Entry) SmallArrayMap.entryList(this.owner).get(this.index)
                : (Map.Entry) this.getEntryIterator().next();
    }
    
    @Override
    public final void remove() {
        if (!this.canRemove) {
            throw new IllegalStateException("remove() was called before next()");
        }
        this.canRemove = false;
        SmallArrayMap.checkMutable(this.owner);
        if (this.index < SmallArrayMap.entryList(this.owner).size()) {
            // Decrementing index makes the next call to next read the same list position again.
            SmallArrayMap.removeEntryAt(this.owner, this.index--);
        }
        else {
            this.getEntryIterator().remove();
        }
    }
    
    public final Iterator getEntryIterator() {
        if (this.entryIterator == null) {
            this.entryIterator = SmallArrayMap.overflowEntries(this.owner).entrySet().iterator();
        }
        return this.entryIterator;
    }
}
