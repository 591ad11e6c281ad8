/*
 * A suspend function reference that takes two arguments and forwards them to ViewFinder.runAction.
 * The bound receiver is passed as a VodConnectionComponent, the first argument as an OnCloseAction
 * and the second as the continuation. kind is fixed at construction, and every value of it leads
 * to the same call.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendFunction;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class ReferenceFunction extends FunctionReferenceImpl implements SuspendFunction2, SuspendFunction {
   public final int kind;

   public ReferenceFunction(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind) {
      super(arity, receiver, owner, name, signature, flags);
      this.kind = kind;
   }

   @Override
   public final Object invoke(Object action, Object continuation) {
      switch (this.kind) {
      case 0:
         return ViewFinder.runAction((VodConnectionComponent) this.receiver, (OnCloseAction) action,
               (Continuation) continuation);
      default:
         return ViewFinder.runAction((VodConnectionComponent) this.receiver, (OnCloseAction) action,
               (Continuation) continuation);
      }
   }
}
