package unnamed;

public final class IntRangeIterator extends BaseIntIterator {
    public final int end;
    public boolean hasNextValue;
    public final int step;
    public int nextValue;

    public IntRangeIterator(int i, int i2, int i3) {
        this.step = i3;
        this.end = i2;
        boolean z;
        // The range is empty when start lies past end in the step's direction.
        if (i3 > 0) {
            z = i <= i2;
        } else {
            z = i >= i2;
        }
        this.hasNextValue = z;
        this.nextValue = !z ? i2 : i;
    }

    @Override
    public final boolean hasNext() {
        return this.hasNextValue;
    }

    @Override
    public final int nextInt() {
        int i = this.nextValue;
        // Stopping tests equality, so end must be reachable in whole steps. E.g. (1,5,2) yields
        // 1,3,5.
        if (i == this.end) {
            if (!this.hasNextValue) {
                ErrorReporter.noMoreElements();
                return 0;
            }
            this.hasNextValue = false;
            return i;
        }
        this.nextValue = this.step + i;
        return i;
    }
}
