/*
 * Holds the state that ResourceLoader.continueLoad keeps while it is suspended. On resume,
 * invokeSuspend stores the result, sets the top bit of label to mark a resumption, and calls
 * continueLoad again with this same object.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadContinuation extends ContinuationImpl {
   public LoadRequest request;
   public Object result;
   public int label;
   public final ResourceLoader loader;

   public LoadContinuation(ResourceLoader loader, ContinuationImpl completion) {
      super(completion);
      this.loader = loader;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.loader.continueLoad(this);
   }
}
