/*
 * Abstract holder that passes null for both HolderBase constructor arguments.
 */
package unnamed;

public abstract class AbstractHolder extends HolderBase implements HolderContract {
    protected AbstractHolder() {
        super(null, null);
    }
}
