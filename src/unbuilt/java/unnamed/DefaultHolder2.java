package unnamed;

public interface DefaultHolder2 {
    /**
     * Interface fields are implicitly static and final, so every reader shares this one instance.
     */
    DefaultHolderValue DEFAULT = new DefaultHolderValue();
}
