/*
 * Iterates the owner's entries in two stages. Positions below eya.b(owner).size() are read by
 * index, and after those, iteration continues over eya.c(owner).entrySet(). remove() acts on
 * whichever stage produced the last entry.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class MergedEntryIterator implements Iterator {

    public final eya owner;

    /**
     * The index of the last entry returned in the first stage, or -1 before the first next().
     */
    public int position;

    public boolean nextCalled;

    public Iterator entryIterator;

    public MergedEntryIterator(eya arrayMultimap, dya marker) {
        owner = arrayMultimap;
        position = -1;
    }

    public final Iterator getEntryIterator() {
        // Created lazily, so the entry set is only touched once it is needed by hasNext or next.
        if (entryIterator == null) {
            entryIterator = eya.c(owner).entrySet().iterator();
        }
        return entryIterator;
    }

    @Override
    public final boolean hasNext() {
        return position + 1 < eya.b(owner).size() || !eya.c(owner).isEmpty() && getEntryIterator().hasNext();
    }

    @Override
    public final Object next() {
        nextCalled = true;
        int i = position + 1;
        position = i;
        if (i < eya.b(owner).size()) {
            return (Map.Entry) eya.b(owner).get(position);
        }
        return (Map.Entry) getEntryIterator().next();
    }

    @Override
    public final void remove() {
        // remove is allowed once per next(); clearing the flag makes a second remove throw.
        if (!nextCalled) {
            throw new IllegalStateException("remove() was called before next()");
        }
        nextCalled = false;
        eya.a(owner);
        if (position < eya.b(owner).size()) {
            eya.a(owner, position--);
        } else {
            getEntryIterator().remove();
        }
    }

}
