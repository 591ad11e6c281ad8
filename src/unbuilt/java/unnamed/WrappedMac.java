/*
 * Puts all keys of one PrimitiveSet behind a single Mac. computeMac uses only the primary entry
 * and prepends its identifier. verifyMac splits a tag the same way, then tries candidate entries
 * one by one and returns at the first that accepts. It reports through ErrorReporter.fail only
 * when the tag is too short or every prefixed and raw candidate refuses.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;

/**
 * A tag starts with a 5-byte key prefix and is checked against keys sharing that prefix. Raw keys
 * then get the whole tag. MACs are computed with the primary key.
 */
public final class WrappedMac implements Mac {
    public final PrimitiveSet primitives;
    public final MonitoringClient.Logger computeMonitor;
    public final MonitoringClient.Logger verifyMonitor;

    public WrappedMac(PrimitiveSet primitiveSet) {
        MonitoringClient.Logger monitor;
        MonitoringClient.Logger verifyMonitor;
        // Both monitor fields start from NO_OP_MONITOR, and neither branch below assigns another
        // logger to them.
        monitor = ImageLoader.NO_OP_MONITOR;
        this.primitives = primitiveSet;
        if (((MonitoringAnnotations) primitiveSet.annotations).entries.isEmpty()) {
            verifyMonitor = monitor;
        } else {
            // A client set in the global registry is taken first, and DEFAULT_CLIENT when none is
            // set.
            MonitoringClient monitorClient = (MonitoringClient) MutableMonitoringRegistry.GLOBAL.clientRef.get();
            if (monitorClient == null) {
                monitorClient = MutableMonitoringRegistry.DEFAULT_CLIENT;
            }
            ImageLoader.describeKeyset(primitiveSet);
            monitorClient.getClass();
            verifyMonitor = monitor;
        }
        this.computeMonitor = monitor;
        this.verifyMonitor = verifyMonitor;
    }

    @Override // unnamed.Mac
    public final void verifyMac(byte[] tag, byte[] data) {
        // A tag needs the 5-byte prefix plus at least one MAC byte.
        if (tag.length <= 5) {
            this.verifyMonitor.getClass();
            ErrorReporter.fail("tag too short");
            return;
        }
        // Example: a 25-byte tag gives prefix bytes 0 to 4 and a 20-byte MAC of bytes 5 to 24; a
        // 6-byte tag leaves a 1-byte MAC.
        byte[] prefix = Arrays.copyOf(tag, 5);
        byte[] mac = Arrays.copyOfRange(tag, 5, tag.length);
        // Prefixed entries go first. A raw key's tag whose first five bytes happen to equal some
        // key's prefix is refused by those keys here and is still accepted by the raw loop below.
        for (PrimitiveSet.Entry keyEntry : (List<PrimitiveSet.Entry>) this.primitives.entriesForPrefix(prefix)) {
            // LEGACY keys MAC the data with LEGACY_SUFFIX appended, matching computeMac.
            byte[] macData = keyEntry.keyId.equals(OutputPrefixType.LEGACY) ? ViewFinder.concat(data, MacWrapper.LEGACY_SUFFIX) : data;
            try {
                if (false) {
                    throw (GeneralSecurityException) null;
                }
                ((Mac) keyEntry.primitive).verifyMac(mac, macData);
                this.verifyMonitor.getClass();
                return;
            } catch (GeneralSecurityException e) {
                // A failed candidate is only logged, and the other keys with this prefix are still
                // tried.
                MacWrapper.LOGGER.info("tag prefix matches a key, but cannot verify: " + e);
            }
        }
        // Raw keys have no prefix, so they get the full tag and the unmodified data.
        for (PrimitiveSet.Entry rawKeyEntry : (List<PrimitiveSet.Entry>) this.primitives.entriesForPrefix(ImageLoader.RAW_PREFIX)) {
            try {
                if (false) {
                    throw (GeneralSecurityException) null;
                }
                ((Mac) rawKeyEntry.primitive).verifyMac(tag, data);
                this.verifyMonitor.getClass();
                return;
            } catch (GeneralSecurityException unused) {
            }
        }
        // Reached when no entry accepted, including when the set holds neither an entry for this
        // prefix nor any raw entry.
        this.verifyMonitor.getClass();
        ErrorReporter.fail("invalid MAC");
    }

    @Override // unnamed.Mac
    public final byte[] computeMac(byte[] data) throws GeneralSecurityException {
        MonitoringClient.Logger monitor = this.computeMonitor;
        // The primary entry must be set, since its keyId is read at once; other keys in the set
        // never compute tags.
        PrimitiveSet.Entry keyEntry = (PrimitiveSet.Entry) this.primitives.primary;
        byte[] macData = keyEntry.keyId.equals(OutputPrefixType.LEGACY) ? ViewFinder.concat(data, MacWrapper.LEGACY_SUFFIX) : data;
        try {
            byte[] identifier = keyEntry.identifier;
            // The tag is the identifier bytes followed by the MAC, the layout verifyMac splits.
            byte[] result = ViewFinder.concat(identifier == null ? null : Arrays.copyOf(identifier, identifier.length), ((Mac) keyEntry.primitive).computeMac(macData));
            monitor.getClass();
            return result;
        } catch (GeneralSecurityException e) {
            monitor.getClass();
            throw e;
        }
    }
}
