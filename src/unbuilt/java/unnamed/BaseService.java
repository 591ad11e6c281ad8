/*
 * Base for a service whose target is either a FragmentInfo or a key class, with abstract hooks to
 * create, parse and validate protobuf key messages. isVisible casts the target to FragmentInfo, so
 * it needs the FragmentInfo constructor.
 */
package unnamed;

import android.view.View;

import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

import java.security.InvalidAlgorithmParameterException;
import java.util.Collections;
import java.util.Map;

public abstract class BaseService {
   public final Object target;

   public BaseService(FragmentInfo info) {
      this.target = info;
   }

   public abstract MessageLite createKey(MessageLite format);

   public Map getEmptyMap() {
      return Collections.EMPTY_MAP;
   }

   public abstract MessageLite parseKey(ByteString data) throws InvalidProtocolBufferException;

   public abstract void validateKey(MessageLite format) throws InvalidAlgorithmParameterException;

   public BaseService(Class keyClass) {
      this.target = keyClass;
   }

   public boolean isVisible() {
      FragmentInfo info = (FragmentInfo)this.target;
      View view = info.fragment.rootView;
      // State codes: 0 no view, 2 visible, 3 gone, 4 invisible.
      int state;
      if (view != null) {
         float alpha = view.getAlpha();
         state = 4;
         // A view with zero alpha that is VISIBLE keeps state 4, as if invisible; otherwise its
         // visibility picks 2, 4 or 3.
         if (alpha != 0.0F || view.getVisibility() != View.VISIBLE) {
            int visibility = view.getVisibility();
            if (visibility != View.VISIBLE) {
               if (visibility != View.INVISIBLE) {
                  if (visibility != View.GONE) {
                     // Any other visibility value is reported as a failure, and the method returns
                     // false.
                     CoroutineErrors.fail(HashUtils.concat(visibility, "Unknown visibility "));
                     return false;
                  }
                  state = 3;
               }
            } else {
               state = 2;
            }
         }
      } else {
         state = 0;
      }
      int finalState = info.finalState;
      // Equal states match, and so does any pair where neither is 2; state 3 against final state 4
      // gives true, while 2 against 4 gives false.
      return state == finalState || state != 2 && finalState != 2;
   }
}
