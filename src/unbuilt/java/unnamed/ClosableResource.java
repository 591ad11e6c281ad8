package unnamed;

public final class ClosableResource implements AutoCloseable {

    public final LeaseHandle resource;

    public ClosableResource(LeaseHandle resource) {
        this.resource = resource;
    }

    /**
     * Lets a LeaseHandle be used in try-with-resources; close goes straight to it.
     */
    @Override
    public final void close() {
        this.resource.close();
    }
}
