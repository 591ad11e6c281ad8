/*
 * Holds the state that PreferencesManager.isCategoryUnlocked keeps while it is suspended,
 * including categoryId and label. On resume, invokeSuspend stores the result, sets the top bit of
 * label to mark a resumption, and calls isCategoryUnlocked again with this object.
 */
package unnamed;

import com.obtatro.app.data.local.PreferencesManager;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PreferenceUnlockContinuation extends ContinuationImpl {
   public long categoryId;
   public Object result;
   public int label;
   public final PreferencesManager preferencesManager;

   public PreferenceUnlockContinuation(PreferencesManager manager, Continuation continuation) {
      super(continuation);
      this.preferencesManager = manager;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.preferencesManager.isCategoryUnlocked(0L, this);
   }
}
