/*
 * One class stands for several pairs; kind decides what first and second hold, and build may be
 * called only on kind 15.
 */
package unnamed;

import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

/**
 * A pair whose role is picked by its kind: 15 is the activity-retained component builder (first is
 * the singleton component), 10 holds the live player's view and its context, 5 the list differ's
 * executor and diff callback, 23 a keyboard button's root view and button.
 */
public final class Frame implements ActivityRetainedSubcomponentBuilder {
   public final Object first;
   public final Object second;
   public final int kind;

   /**
    * The boolean is not stored.
    */
   public Frame(Object first, Object second, int kind, boolean unused) {
      this.first = first;
      this.second = second;
      this.kind = kind;
   }

   public Frame(int kind, Object first) {
      // Leaves second null; in this overload kind comes first.
      this(first, null, kind, false);
   }

   /**
    * Kind 10: the player view this holder reports to.
    */
   public Object getTarget() {
      return this.first;
   }

   @Override
   public ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder holder) {
      // The holder is ignored; returning this lets Hilt chain the call to build.
      return this;
   }

   @Override
   public ActivityRetainedComponent build() {
      // Each call makes a new component; first must be the singleton component, or this cast
      // throws ClassCastException.
      return new ActivityRetainedComponentImpl((SingletonComponentImpl) this.first);
   }
}
