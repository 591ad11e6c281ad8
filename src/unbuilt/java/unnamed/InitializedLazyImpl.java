/*
 * Implements Lazy for a value that already exists, so there is no initializer or pending state to
 * track.
 */
package unnamed;

import java.io.Serializable;

/**
 * Holds an already computed value; getValue always returns it unchanged, and toString prints
 * "null" for null.
 */
public final class InitializedLazyImpl implements Lazy, Serializable {
   public final Object value;

   public InitializedLazyImpl(Object value) {
      this.value = value;
   }

   @Override
   public final Object getValue() {
      return this.value;
   }

   @Override
   public final String toString() {
      return String.valueOf(this.value);
   }
}
