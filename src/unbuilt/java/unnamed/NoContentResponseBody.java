/*
 * Keeps a response's content type and length while refusing to supply its bytes. Both fields are
 * final and set only in the constructor, so each accessor returns exactly what was passed in, null
 * or negative values included.
 */
package unnamed;

/**
 * Holds only type and length metadata with no bytes behind them, so rawSource always throws.
 */
public final class NoContentResponseBody extends ResponseBody {

    public final MediaType contentType;
    public final long contentLength;

    public NoContentResponseBody(MediaType contentType, long contentLength) {
        this.contentType = contentType;
        this.contentLength = contentLength;
    }

    @Override
    public final MediaType contentType() {
        return this.contentType;
    }

    @Override
    public final long contentLength() {
        return this.contentLength;
    }

    /**
     * Callers must never ask this body for its raw bytes.
     */
    @Override
    public final BufferedSource rawSource() {
        throw new IllegalStateException("Cannot read raw response body of a converted body.");
    }
}
