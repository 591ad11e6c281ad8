package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.CompletableFuture;

public final class CompletableFutureCallAdapterFactory extends CallAdapter.Factory {
    @Override
    public final CallAdapter a(Type type, Annotation[] annotations) {
        // Returning null leaves other return types to other factories.
        if (Utils.getRawType(type) != CompletableFuture.class) {
            return null;
        }
        // CompletableFuture<User> gives kind 0 with User. CompletableFuture<Response<User>>
        // gives kind 1 with User.
        if (type instanceof ParameterizedType) {
            Type innerType = Utils.getParameterUpperBound(0, (ParameterizedType) type);
            // kind 0 wraps the body type, kind 1 wraps the whole response
            if (Utils.getRawType(innerType) != Response.class) {
                return new TypeAdapterProvider(0, innerType);
            }
            if (innerType instanceof ParameterizedType) {
                return new TypeAdapterProvider(1, Utils.getParameterUpperBound(0, (ParameterizedType) innerType));
            }
            // A raw Response without a type argument is rejected. Null is returned only if fail
            // does not throw.
            ErrorUtils.fail("Response must be parameterized as Response<Foo> or Response<? extends Foo>");
        } else {
            ErrorUtils.fail("CompletableFuture return type must be parameterized as CompletableFuture<Foo> or CompletableFuture<? extends Foo>");
        }
        return null;
    }
}
