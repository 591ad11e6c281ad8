package unnamed;

import android.graphics.Insets;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowInsets;

public abstract class WindowInsetsHelper {
   // Replaces the given insets with the system window insets left after the view has applied them.
   public static void computeSystemInsets(View view, Rect insets, Rect outLocalInsets) {
      Insets systemWindowInsets = view.computeSystemWindowInsets(new WindowInsets.Builder()
            .setSystemWindowInsets(Insets.of(insets)).build(), outLocalInsets).getSystemWindowInsets();
      // Written back in place, so the caller's Rect now holds only the insets the view left over.
      insets.set(systemWindowInsets.left, systemWindowInsets.top, systemWindowInsets.right, systemWindowInsets.bottom);
   }
}
