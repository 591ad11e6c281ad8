/*
 * Defers a mapping until invoke is called, then passes the query's options.mode and the data's
 * items to the config's fallback ResponseMapper and returns what it produces.
 */
package unnamed;

import java.util.List;

public final class BoundResultInvoker implements Callback0 {

    public final SetBackedConfig this$0;

    public final ListSource $data;

    public final RequestData $query;

    public BoundResultInvoker(SetBackedConfig this$0, ListSource data, RequestData query) {
        this.this$0 = this$0;
        this.$data = data;
        this.$query = query;
    }

    @Override // unnamed.Callback0
    public final Object invoke() {
        ResponseMapper responseMapper = this.this$0.fallback;
        // This throws NullPointerException when fallback is null, before any items are read.
        responseMapper.getClass();
        List list = this.$data.getItems();
        return responseMapper.map(this.$query.options.mode, list);
    }
}
