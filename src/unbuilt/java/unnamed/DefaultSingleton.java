/*
 * Holds one shared instance of a NavigationLoadingState subclass with nothing added.
 */
package unnamed;

public final class DefaultSingleton extends NavigationLoadingState {
    public static final DefaultSingleton INSTANCE = new DefaultSingleton();
}
