/*
 * Adds nothing to its superclass; the constructor passes the fragment info up.
 */
package unnamed;

public final class ServiceConnectorImpl extends FragmentStateHolder {

    public ServiceConnectorImpl(FragmentInfo fragmentInfo) {
        super(fragmentInfo);
    }
}
