/*
 * Builds one composite message-info factory at construction and exposes it as registry. The
 * constructor tries to load a descriptor-based factory by reflection and uses FALLBACK_FACTORY on
 * any exception. It then pairs the result with ProtoFactory.DEFAULT in a fixed two-element array.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;

public final class ManifestSchemaFactory {

    /**
     * This is a static field, so every instance that takes the fallback path shares this one
     * ProtoFactory.
     */
    public static final ProtoFactory FALLBACK_FACTORY = new ProtoFactory(1);

    public final CompositeMessageInfoFactory registry;

    public ManifestSchemaFactory() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        MessageInfoFactory messageInfoFactory;
        // use the descriptor-based factory when it is on the classpath
        try {
            // Reflection keeps this class optional at runtime. Any failure, including a missing
            // class or method, falls back to FALLBACK_FACTORY.
            messageInfoFactory = (MessageInfoFactory) Class.forName("androidx.datastore.preferences.protobuf.DescriptorMessageInfoFactory")
                    .getDeclaredMethod("getInstance", null).invoke(null, null);
        } catch (Exception e) {
            messageInfoFactory = FALLBACK_FACTORY;
        }
        // DEFAULT is always listed before the resolved factory.
        MessageInfoFactory[] factories = {ProtoFactory.DEFAULT, messageInfoFactory};
        // factories is assigned straight after construction, so the composite sees exactly the
        // two-element array built above, in that order.
        CompositeMessageInfoFactory compositeFactory = new CompositeMessageInfoFactory();
        compositeFactory.factories = factories;
        Charset charset = Internal.CHARSET;
        this.registry = compositeFactory;
    }
}
