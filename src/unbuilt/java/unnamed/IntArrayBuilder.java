/*
 * Collects ints in a growable buffer: position counts filled slots, and build copies only those
 * slots into an IntArrayWrapper.
 */
package unnamed;

import java.util.Arrays;

public final class IntArrayBuilder extends PrimitiveArrayBuilder {
    public int[] buffer;
    public int position;

    @Override // unnamed.PrimitiveArrayBuilder
    public final int size() {
        return this.position;
    }

    @Override // unnamed.PrimitiveArrayBuilder
    public final void ensureCapacity(int requiredCapacity) {
        int[] current = this.buffer;
        if (current.length < requiredCapacity) {
            // Grows to the larger of double the current length and the request: length 4 needing 5
            // becomes 8, while needing 10 becomes 10.
            int length = current.length * 2;
            if (requiredCapacity < length) {
                requiredCapacity = length;
            }
            this.buffer = Arrays.copyOf(current, requiredCapacity);
        }
    }

    @Override // unnamed.PrimitiveArrayBuilder
    public final Object build() {
        return new IntArrayWrapper(Arrays.copyOf(this.buffer, this.position));
    }
}
