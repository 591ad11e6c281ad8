/*
 * Shares one anti-aliased, bitmap-filtering Paint through a static field.
 */
package unnamed;

import android.graphics.Paint;

public final class PaintHolder {

    public static final PaintHolder INSTANCE = new PaintHolder();

    public static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
}
