/*
 * Immutable holder pairing one listener source with its handler; the constructor takes the source
 * first.
 */
package unnamed;

public final class ListenerPair {

    public final ListenerHandler handler;
    public final ListenerSource source;

    public ListenerPair(ListenerSource source, ListenerHandler handler) {
        this.handler = handler;
        this.source = source;
    }
}
