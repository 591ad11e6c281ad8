/*
 * Growable double buffer: values holds the capacity, size counts the filled slots, and toArray
 * copies only the first size entries.
 */
package unnamed;

import java.util.Arrays;

public final class DoubleArrayBuilder extends PrimitiveArrayBuilder {

    public double[] values;
    public int size;

    @Override
    public final Object toArray() {
        return Arrays.copyOf(this.values, this.size);
    }

    @Override
    public final void ensureCapacity(int requiredCapacity) {
        // Growth at least doubles the length: length 4 asked for 5 gives 8, asked for 20 gives 20.
        if (this.values.length < requiredCapacity) {
            int max = this.values.length << 1;
            requiredCapacity = requiredCapacity < max ? max : requiredCapacity;
            this.values = Arrays.copyOf(this.values, requiredCapacity);
        }
    }

    @Override
    public final int length() {
        return this.size;
    }
}
