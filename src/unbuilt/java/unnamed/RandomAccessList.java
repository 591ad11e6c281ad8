/*
 * A List with fast indexed access that can also return a slice sized by count.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

public interface RandomAccessList extends List, RandomAccess {
   RandomAccessList slice(int count);
}
