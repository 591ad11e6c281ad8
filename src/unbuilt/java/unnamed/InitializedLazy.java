package unnamed;

import java.io.Serializable;

/**
 * Holds an already computed value; getValue always returns it unchanged, and toString prints
 * "null" for null.
 */
public final class InitializedLazy implements Lazy, Serializable {
   public final Object value;

   public InitializedLazy(Object value) {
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
