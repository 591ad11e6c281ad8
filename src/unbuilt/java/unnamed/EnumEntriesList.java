/*
 * Wraps an enum's values array as a read-only, random-access list. Lookups use an element's
 * ordinal as the index, so contains, indexOf and lastIndexOf take constant time. get checks bounds
 * and reports both the index and the size when it fails.
 */
package unnamed;

import java.io.Serializable;
import java.util.RandomAccess;

public final class EnumEntriesList<T extends Enum<T>> extends AbstractList implements EnumEntries, RandomAccess, Serializable {
    public final T[] values;

    public EnumEntriesList(T[] values) {
        super(0);
        this.values = values;
    }

    @Override
    public final boolean contains(Object element) {
        if (!(element instanceof Enum)) {
            return false;
        }
        Enum entry = (Enum) element;
        // An ordinal outside the array gives null, and a different enum type at that slot fails
        // the identity check, so either way the result is false.
        return ArrayUtils.getOrNull(entry.ordinal(), this.values) == entry;
    }

    @Override
    public final int getSize() {
        return this.values.length;
    }

    @Override
    public final Object get(int i) {
        T[] entries = this.values;
        int length = entries.length;
        if (i < 0 || i >= length) {
            throw new IndexOutOfBoundsException(StringFormats.join(i, length, "index: ", ", size: "));
        }
        return entries[i];
    }

    @Override
    public final int indexOf(Object element) {
        if (!(element instanceof Enum)) {
            return -1;
        }
        Enum entry = (Enum) element;
        int ordinal = entry.ordinal();
        if (ArrayUtils.getOrNull(ordinal, this.values) != entry) {
            return -1;
        }
        return ordinal;
    }

    @Override
    public final int lastIndexOf(Object element) {
        if (!(element instanceof Enum)) {
            return -1;
        }
        Enum entry = (Enum) element;
        int ordinal = entry.ordinal();
        // Enum values are distinct, so the last index is always the same as the first.
        if (ArrayUtils.getOrNull(ordinal, this.values) != entry) {
            return -1;
        }
        return ordinal;
    }
}
