/*
 * Orders SortKeyEntry objects by sortKey, with nulls handled by CompareUtils.compareNullable; any
 * other type fails the cast.
 */
package unnamed;

import java.util.Comparator;

public final class ByFieldComparator implements Comparator {
    @Override
    public final int compare(Object o, Object o2) {
        SortKeyEntry first = (SortKeyEntry) o;
        SortKeyEntry second = (SortKeyEntry) o2;
        return CompareUtils.compareNullable(first.sortKey, second.sortKey);
    }
}
