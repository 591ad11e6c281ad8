package unnamed;

import java.lang.reflect.Type;

/**
 * Both kinds report the same type. They differ only in the code handed to AdapterCallback.
 */
public final class TypeAdapterProvider implements CallAdapterResult {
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
    public final Object createAdapter(AdapterContext adapterContext) {
        switch (this.kind) {
            case 0:
                ReflectiveAdapter reflectiveAdapter = new ReflectiveAdapter(adapterContext);
                // The adapter is enqueued on the context before it is returned, so the context
                // holds it even when the caller discards the result.
                adapterContext.enqueue(new AdapterCallback(reflectiveAdapter, 0));
                return reflectiveAdapter;
            default:
                ReflectiveAdapter reflectiveAdapter2 = new ReflectiveAdapter(adapterContext);
                adapterContext.enqueue(new AdapterCallback(reflectiveAdapter2, 1));
                return reflectiveAdapter2;
        }
    }
}
