/*
 * Exposes one shared default holder value as an interface constant.
 */
package unnamed;

public interface DefaultValueHolder {
    /**
     * Interface fields are implicitly static and final, so every reader shares this one instance.
     */
    DefaultHolderValue DEFAULT = new DefaultHolderValue();
}
