/*
 * Draws the shadow of one straight path segment, from a start point to an end point, as a
 * gradient-filled strip. It builds a zero-height rect as long as the segment and gives it the
 * shadow's thickness. A matrix that translates to the end point and rotates by the segment's angle
 * then maps the rect onto the segment. The colors come from the shadow renderer and are written
 * into shared static arrays before each gradient is built.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public final class LineShadowOperation extends ShadowCompatOperation {
   public final ShapePath.PathLineOperation startPoint;
   public final float endX;
   public final float endY;

   public LineShadowOperation(ShapePath.PathLineOperation startPoint, float endX, float endY) {
      this.startPoint = startPoint;
      this.endX = endX;
      this.endY = endY;
   }

   public final float getAngleDegrees() {
      ShapePath.PathLineOperation point = this.startPoint;
      // atan of the slope keeps the angle within -90 to 90 degrees. For example, (0,0) to (10,10)
      // gives slope 1, which is 45 degrees.
      return (float)Math.toDegrees(Math.atan((point.y - this.endY) / (point.x - this.endX)));
   }

   @Override
   public final void draw(Matrix matrix, ShadowRenderer shadowRenderer, int shadowSize, Canvas canvas) {
      ShapePath.PathLineOperation point = this.startPoint;
      float pointY = point.y;
      float y = this.endY;
      float pointX = point.x;
      float x = this.endX;
      // Segment length; deltas of 3 and 4 give 5.
      float length = (float)Math.hypot(pointY - y, pointX - x);
      // The rect starts at the origin with the segment's length and zero height, so the matrix
      // alone places it.
      RectF rect = new RectF(0.0F, 0.0F, length, 0.0F);
      // transformMatrix is reset from the given matrix on each draw, so nothing from an earlier
      // draw carries over.
      Matrix transform = transformMatrix;
      transform.set(matrix);
      // Pre-operations apply before the given matrix: move to the end point, then rotate so the
      // rect's x axis runs along the segment.
      transform.preTranslate(x, y);
      transform.preRotate(this.getAngleDegrees());
      // getClass forces a null check, so a null shadowRenderer throws here, before any canvas
      // work.
      shadowRenderer.getClass();
      // Gives the strip a height of shadowSize and moves it above the line. With shadowSize 8 it
      // spans -8 to 0.
      rect.bottom += shadowSize;
      rect.offset(0.0F, -shadowSize);
      // The static color and position arrays are shared and overwritten on every draw.
      int[] colors = ShadowRenderer.gradientColors;
      colors[0] = shadowRenderer.startColor;
      colors[1] = shadowRenderer.middleColor;
      colors[2] = shadowRenderer.endColor;
      Paint paint = shadowRenderer.paint;
      float left = rect.left;
      float top = rect.top;
      float bottom = rect.bottom;
      float[] positions = ShadowRenderer.gradientPositions;
      Shader.TileMode tileMode = Shader.TileMode.CLAMP;
      // A vertical gradient across the strip's thickness, clamped at both edges.
      paint.setShader(new LinearGradient(left, top, left, bottom, colors, positions, tileMode));
      // Save and restore keep the transform from reaching later drawing.
      canvas.save();
      canvas.concat(transform);
      canvas.drawRect(rect, paint);
      canvas.restore();
   }
}
