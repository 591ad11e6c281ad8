package unnamed;

/**
 * Fetcher that casts the input to a byte array and wraps it, ignoring callbacks.
 */
public final class ByteArrayStreamFactory implements Fetcher {

    @Override
    public final FetchResult fetch(Object input, Options imageOptions, Callbacks callbacks) {
        return new ByteArrayFetchResult((byte[]) input, imageOptions, 0);
    }
}
