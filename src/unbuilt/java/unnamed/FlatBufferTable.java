package unnamed;

import java.nio.ByteBuffer;

/**
 * Reads a FlatBuffers table through the root table's field at vtable offset 6, picking the element
 * at vectorLocation.
 */
public final class FlatBufferTable {
    /**
     * One cursor per thread, reused and overwritten by every lookup. Read a returned cursor before
     * the next lookup.
     */
    public static final ThreadLocal<CursorState> CURSOR_CACHE = new ThreadLocal<>();
    public volatile int initialized = 0;
    public final ChannelItemBinding table;
    public final int vectorLocation;

    public FlatBufferTable(ChannelItemBinding channelItemBinding, int i) {
        this.table = channelItemBinding;
        this.vectorLocation = i;
    }

    public final int getCodepoint(int i) {
        ByteBufferCursor cursorLookupCursor = lookupCursor();
        // A zero field offset means the field is absent, so 0 is returned.
        int iOffset = cursorLookupCursor.offset(16);
        if (iOffset != 0) {
            ByteBuffer byteBuffer = cursorLookupCursor.buffer;
            int i2 = iOffset + cursorLookupCursor.position;
            // A vector is an int length followed by 4-byte elements. E.g. with the length at 100,
            // element 2 is at 100+4+8=112.
            return byteBuffer.getInt((byteBuffer.getInt(i2) + i2 + 4) + (i * 4));
        }
        return 0;
    }

    public final CursorState lookupCursor() {
        ThreadLocal<CursorState> threadLocal = CURSOR_CACHE;
        CursorState p = threadLocal.get();
        if (p == null) {
            p = new CursorState();
            threadLocal.set(p);
        }
        TableRef tableRef = (TableRef) this.table.root;
        int iOffset = tableRef.offset(6);
        if (iOffset != 0) {
            int i = iOffset + tableRef.position;
            int i2 = i + 4 + tableRef.buffer.getInt(i);
            // Each element stores an offset relative to its own address, which gives the table
            // position.
            int i3 = (i2 + (this.vectorLocation * 4)) + tableRef.buffer.getInt(i2 + (this.vectorLocation * 4));
            ByteBuffer buffer = tableRef.buffer;
            p.buffer = buffer;
            if (buffer != null) {
                p.position = i3;
                // A table's first int is a signed back-offset to its vtable. The vtable begins
                // with its own byte length.
                p.vtableStart = p.position - buffer.getInt(i3);
                p.vtableLength = p.buffer.getShort(p.vtableStart);
            } else {
                p.position = 0;
                p.vtableStart = 0;
                p.vtableLength = 0;
            }
        }
        return p;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(", id:");
        ByteBufferCursor cursorLookupCursor = lookupCursor();
        int iOffset = cursorLookupCursor.offset(4);
        // When field 4 is absent, the id prints as 0.
        sb.append(Integer.toHexString(iOffset != 0 ? cursorLookupCursor.buffer.getInt(cursorLookupCursor.position + iOffset) : 0));
        sb.append(", codepoints:");
        ByteBufferCursor cursorLookupCursor2 = lookupCursor();
        int iOffset2 = cursorLookupCursor2.offset(16);
        int length = 0;
        if (iOffset2 != 0) {
            int vectorStart = iOffset2 + cursorLookupCursor2.position;
            // The vector's first int is its element count. An absent field lists nothing.
            length = cursorLookupCursor2.buffer.getInt(cursorLookupCursor2.buffer.getInt(vectorStart) + vectorStart);
        }
        for (int i = 0; i < length; i++) {
            sb.append(Integer.toHexString(getCodepoint(i)));
            sb.append(" ");
        }
        return sb.toString();
    }
}
