/*
 * Iterates an arithmetic progression from first toward last by step. It decides once, in the
 * constructor, whether the progression is empty, and then steps until the value equals end.
 */
package unnamed;

public final class IntProgressionIterator extends IntIterator {
    public final int end;
    public boolean hasNextValue;
    public final int step;
    public int nextValue;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.end = last;
        boolean notEmpty;
        // The range is empty when start lies past end in the step's direction.
        if (step > 0) {
            notEmpty = first <= last;
        } else {
            notEmpty = first >= last;
        }
        this.hasNextValue = notEmpty;
        // For an empty range nextValue is set to last, so the first nextInt call reaches the end
        // check and reports that there are no more elements.
        this.nextValue = !notEmpty ? last : first;
    }

    @Override
    public final boolean hasNext() {
        return this.hasNextValue;
    }

    @Override
    public final int nextInt() {
        int value = this.nextValue;
        // Stopping tests equality, so end must be reachable in whole steps. E.g. (1,5,2) yields
        // 1,3,5.
        if (value == this.end) {
            if (!this.hasNextValue) {
                ErrorReporter.noMoreElements();
                return 0;
            }
            this.hasNextValue = false;
            return value;
        }
        this.nextValue = this.step + value;
        return value;
    }
}
