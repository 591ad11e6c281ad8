package unnamed;

/**
 * Shares one DefaultEntry instance, created when the interface is initialized.
 */
public interface DefaultHolder {

    static final DefaultEntry DEFAULT = new DefaultEntry();
}
