package unnamed;

import java.lang.reflect.Type;

/**
 * Both kinds report the same type. They differ only in the code handed to AdapterCallback.
 */
public final class TypeAdapterProvider implements CallAdapter {
    public final int kind;
    public final Type type;

    public TypeAdapterProvider(int kind, Type type) {
        this.kind = kind;
        this.type = type;
    }

    @Override
    public final Type getType() {
        switch (this.kind) {
            case 0:
                return this.type;
            default:
                return this.type;
        }
    }

    @Override
    public final Object createAdapter(Call call) {
        switch (this.kind) {
            case 0:
                CallCancelCompletableFuture bodyFuture = new CallCancelCompletableFuture(call);
                // The future's callback is enqueued on the call before the future is returned, so the call
                // holds it even when the caller discards the result.
                call.enqueue(new AdapterCallback(bodyFuture, 0));
                return bodyFuture;
            default:
                CallCancelCompletableFuture responseFuture = new CallCancelCompletableFuture(call);
                call.enqueue(new AdapterCallback(responseFuture, 1));
                return responseFuture;
        }
    }
}
