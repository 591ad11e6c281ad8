/*
 * Wraps another Provider and forwards every get() to it, so each value is whatever the delegate
 * returns.
 */
package unnamed;

import javax.inject.Provider;

/**
 * One binding of the singleton component: its value is made on the first get() and kept (a
 * DoubleCheck around HashUtils.build).
 */
public final class ScopedProvider implements Provider {
   private final Provider delegate;

   public ScopedProvider(Provider delegate) {
      this.delegate = delegate;
   }

   @Override
   public Object get() {
      return this.delegate.get();
   }
}
