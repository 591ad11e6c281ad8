package unnamed;

import java.util.List;

public abstract class PrimitiveFactory {
    /**
     * Builds a ResolvedResult from the list, and subclasses define what it holds.
     */
    public abstract ResolvedResult createPrimitive(List list);
}
