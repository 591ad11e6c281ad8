/*
 * Reads one metadata entry from a FlatBuffers buffer held by a MetadataRepo. lookupCursor points a
 * per-thread cursor at the entry selected by vectorLocation. getCodepoint and toString then read
 * that entry's fields through the cursor's vtable. Every read calls lookupCursor again, so the
 * cursor is repositioned before each use.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * Reads a FlatBuffers table through the root table's field at vtable offset 6, picking the element
 * at vectorLocation.
 */
public final class TypefaceEmojiRasterizer {
    /**
     * One cursor per thread, reused and overwritten by every lookup. Read a returned cursor before
     * the next lookup.
     */
    public static final ThreadLocal<MetadataItem> CURSOR_CACHE = new ThreadLocal<>();
    public volatile int initialized = 0;
    public final MetadataRepo table;
    /**
     * The index into the root's vector at field 6, fixed for each instance.
     */
    public final int vectorLocation;

    public TypefaceEmojiRasterizer(MetadataRepo table, int vectorLocation) {
        this.table = table;
        this.vectorLocation = vectorLocation;
    }

    public final int getCodepoint(int index) {
        Table cursor = lookupCursor();
        // A zero field offset means the field is absent, so 0 is returned.
        int offset = cursor.offset(16);
        if (offset != 0) {
            ByteBuffer byteBuffer = cursor.buffer;
            // Field offsets are relative to the table start, so adding position gives the field's
            // absolute address. That address holds a further offset to the vector.
            int vectorStart = offset + cursor.position;
            // A vector is an int length followed by 4-byte elements. E.g. with the length at 100,
            // element 2 is at 100+4+8=112.
            return byteBuffer.getInt((byteBuffer.getInt(vectorStart) + vectorStart + 4) + (index * 4));
        }
        return 0;
    }

    public final MetadataItem lookupCursor() {
        ThreadLocal<MetadataItem> threadLocal = CURSOR_CACHE;
        MetadataItem cursor = threadLocal.get();
        // The first call on a thread creates the cursor, and later calls reuse it.
        if (cursor == null) {
            cursor = new MetadataItem();
            threadLocal.set(cursor);
        }
        MetadataList tableRef = (MetadataList) this.table.root;
        int offset = tableRef.offset(6);
        // When the root has no field 6, the cursor is returned unchanged and keeps whatever the
        // previous lookup on this thread left in it.
        if (offset != 0) {
            int fieldPosition = offset + tableRef.position;
            // The field holds an offset relative to its own address. Adding that offset and
            // skipping the 4-byte length gives the first element. For example, a field at 40
            // holding 20 puts the length at 60 and element 0 at 64.
            int vectorStart = fieldPosition + 4 + tableRef.buffer.getInt(fieldPosition);
            // Each element stores an offset relative to its own address, which gives the table
            // position.
            int tablePosition = (vectorStart + (this.vectorLocation * 4)) + tableRef.buffer.getInt(vectorStart + (this.vectorLocation * 4));
            ByteBuffer buffer = tableRef.buffer;
            cursor.buffer = buffer;
            if (buffer != null) {
                cursor.position = tablePosition;
                // A table's first int is a signed back-offset to its vtable. The vtable begins
                // with its own byte length.
                cursor.vtableStart = cursor.position - buffer.getInt(tablePosition);
                cursor.vtableLength = cursor.buffer.getShort(cursor.vtableStart);
            } else {
                cursor.position = 0;
                cursor.vtableStart = 0;
                cursor.vtableLength = 0;
            }
        }
        return cursor;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(", id:");
        Table idCursor = lookupCursor();
        int idOffset = idCursor.offset(4);
        // When field 4 is absent, the id prints as 0.
        sb.append(Integer.toHexString(idOffset != 0 ? idCursor.buffer.getInt(idCursor.position + idOffset) : 0));
        sb.append(", codepoints:");
        Table codepointsCursor = lookupCursor();
        int codepointsOffset = codepointsCursor.offset(16);
        int length = 0;
        if (codepointsOffset != 0) {
            int vectorStart = codepointsOffset + codepointsCursor.position;
            // The vector's first int is its element count. An absent field lists nothing.
            length = codepointsCursor.buffer.getInt(codepointsCursor.buffer.getInt(vectorStart) + vectorStart);
        }
        // Each getCodepoint call repositions the shared cursor, so the codepoints print in vector
        // order as hex, separated by spaces.
        for (int i = 0; i < length; i++) {
            sb.append(Integer.toHexString(getCodepoint(i)));
            sb.append(" ");
        }
        return sb.toString();
    }
}
