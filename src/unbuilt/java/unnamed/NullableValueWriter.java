/*
 * Writes a value's toString through the JSON writer with the stored quoted flag, and writes
 * nothing at all for null.
 */
package unnamed;

public final class NullableValueWriter extends Progressions {
    public final boolean quoted;

    public NullableValueWriter(boolean quoted) {
        super(16);
        this.quoted = quoted;
    }

    @Override // unnamed.Progressions
    public final void writeValue(JsonWriter writer, Object value) {
        if (value == null) {
            return;
        }
        writer.write(value.toString(), null, this.quoted);
    }
}
