/*
 * Holds one shared int, DEFAULT_STATE, which is 0.
 */
package unnamed;

public final class Constants {
   public static final int DEFAULT_STATE = 0;
}
