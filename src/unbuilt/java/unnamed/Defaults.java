/*
 * Holds one shared int constant whose default value is zero.
 */
package unnamed;

public final class Defaults {
    public static final int DEFAULT_VALUE = 0;
}
