/*
 * Pairs a Headers with a RequestBody in two final fields, both stored as given.
 */
package unnamed;

public final class Part {
    public final Headers headers;
    public final RequestBody body;

    public Part(Headers headers, RequestBody body) {
        this.headers = headers;
        this.body = body;
    }
}
