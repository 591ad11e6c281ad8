package unnamed;

public final class ClosableResource implements AutoCloseable {

    public final Snapshot resource;

    public ClosableResource(Snapshot resource) {
        this.resource = resource;
    }

    /**
     * Lets a Snapshot be used in try-with-resources; close goes straight to it.
     */
    @Override
    public final void close() {
        this.resource.close();
    }
}
