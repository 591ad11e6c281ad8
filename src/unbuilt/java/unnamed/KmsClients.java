/*
 * Keeps a global, thread-safe registry of KMS clients and resolves a key URI to the first
 * registered client that accepts it. Iteration runs over a copy-on-write snapshot, so registering
 * a client during a lookup does not disturb that lookup.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class KmsClients {
    public static final CopyOnWriteArrayList<KmsClient> clients = new CopyOnWriteArrayList<>();

    public static KmsClient getClientForUri(String uri) throws GeneralSecurityException {
        // The first accepting client wins, so registration order matters. Non-keystore entries
        // fail the cast.
        for (KmsClient client : clients) {
            boolean supported;
            // registered clients are keystore clients, which handle android-keystore:// URIs
            synchronized ((AndroidKeystoreKmsClient) client) {
                // Locale.US keeps the case-insensitive prefix test independent of the device
                // locale.
                supported = uri.toLowerCase(Locale.US).startsWith("android-keystore://");
            }
            if (supported) {
                return client;
            }
        }
        // No match, including an empty list, throws instead of returning null.
        throw new GeneralSecurityException(HashUtils.concat("No KMS client does support: ", uri));
    }
}
