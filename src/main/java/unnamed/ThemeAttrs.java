/*
 * Holds a one-element array containing a single attribute resource id.
 */
package unnamed;

public abstract class ThemeAttrs {
    public static final int[] attributeIds;

    static {
        attributeIds = new int[]{2130903831};
    }
}
