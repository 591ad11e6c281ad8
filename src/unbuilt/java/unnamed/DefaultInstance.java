/*
 * Single shared DefaultInstance of StateBase, adding no members of its own.
 */
package unnamed;

public final class DefaultInstance extends StateBase {

    public static final DefaultInstance INSTANCE = new DefaultInstance();
}
