package unnamed;

import java.util.List;

public abstract class PrimitiveFactory {
    /**
     * Builds a KSerializer from the list, and subclasses define what it holds.
     */
    public abstract KSerializer createPrimitive(List list);
}
