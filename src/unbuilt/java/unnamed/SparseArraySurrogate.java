package unnamed;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.List;

import kotlinx.serialization.MissingFieldException;

@SerializableClass
@SuppressLint({"UnsafeOptInUsageError"})
public final class SparseArraySurrogate<T> {
   public static final Companion Companion = new Companion();
   // Entries follow element order keys, values; the keys serializer is built lazily, and the
   // values slot is null.
   public static final Lazy[] childSerializers = new Lazy[]{ConstantFactory.lazyOf(new IndexedLambda(18)), null};
   public static final PluginDescriptor descriptor;
   public final List keys;
   public final List values;

   static {
      // Two elements: bit 0 of the seen mask stands for keys and bit 1 for values.
      PluginDescriptor serialDescriptor = new PluginDescriptor("androidx.savedstate.serialization.serializers.SparseArraySerializer.SparseArraySurrogate", null, 2);
      serialDescriptor.addElement("keys");
      serialDescriptor.addElement("values");
      descriptor = serialDescriptor;
   }

   public SparseArraySurrogate(ArrayList keys, ArrayList values) {
      this.keys = keys;
      this.values = values;
   }

   public SparseArraySurrogate(int seenMask, List keys, List values) {
      // Both low bits must be set. For example, seenMask 1 gives missingMask 2, so "values" is
      // reported.
      if ((seenMask & 3) != 3) {
         PluginDescriptor serialDescriptor = descriptor;
         serialDescriptor.getClass();
         ArrayList missingFields = new ArrayList();
         // each set bit marks a required field that was not read
         int missingMask = ~seenMask & 3;
         // All 32 bits are scanned, but only the two low bits can be set.
         for (int index = 0; index < 32; index++) {
            if ((missingMask & 1) != 0) {
               missingFields.add(serialDescriptor.elementNames[index]);
            }

            missingMask >>>= 1;
         }

         String message;
         // A single missing field gets a singular message; both get a plural list.
         if (missingFields.size() == 1) {
            StringBuilder sb = new StringBuilder("Field '");
            sb.append((String)missingFields.get(0));
            sb.append("' is required for type with serial name '");
            sb.append(serialDescriptor.serialName);
            sb.append("', but it was missing");
            message = sb.toString();
         } else {
            StringBuilder sb = new StringBuilder("Fields ");
            sb.append(missingFields);
            sb.append(" are required for type with serial name '");
            sb.append(serialDescriptor.serialName);
            sb.append("', but they were missing");
            message = sb.toString();
         }

         throw new MissingFieldException(message, null);
      } else {
         this.keys = keys;
         this.values = values;
      }
   }
}
