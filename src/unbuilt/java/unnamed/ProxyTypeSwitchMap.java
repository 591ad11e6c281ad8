package unnamed;

import java.net.Proxy;

/**
 * Maps Proxy.Type ordinals to case numbers: DIRECT gets 1 and every other type stays 0.
 */
public abstract class ProxyTypeSwitchMap {
    public static final int[] $SwitchMap$java$net$Proxy$Type;

    static {
        int[] map = new int[Proxy.Type.values().length];
        try {
            map[Proxy.Type.DIRECT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // constant not present at runtime
        }
        $SwitchMap$java$net$Proxy$Type = map;
    }
}
