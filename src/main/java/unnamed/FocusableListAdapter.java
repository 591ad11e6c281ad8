/*
 * Base RecyclerView adapter that holds its items through an AsyncListDiffer when an item DiffUtil
 * callback is given, or otherwise in a plain ArrayList refreshed with notifyDataSetChanged. It
 * also tracks one selected and one focused position, both starting at -1 for none. On each change
 * it rebinds only the affected rows with a "FOCUS_CHANGE" payload so those rows can be restyled.
 * applyTextColors is the shared helper for that styling.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.obtatro.app.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class FocusableListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   private static final Object executorLock = new Object();
   /**
    * Shared by all instances and created lazily under executorLock; its pool of two threads runs
    * the background diffs.
    */
   private static ExecutorService diffExecutor;
   public final AsyncListDiffer asyncDiffer;
   public int focusedIndex;
   public final ArrayList items = new ArrayList();
   public int selectedIndex;

   public FocusableListAdapter(DiffUtil.ItemCallback diffCallback) {
      AsyncListDiffer differ;
      if (diffCallback != null) {
         AdapterListUpdateCallback callback = new AdapterListUpdateCallback(this);
         // the background diff executor is created once and shared
         synchronized (executorLock) {
            if (diffExecutor == null) {
               diffExecutor = Executors.newFixedThreadPool(2);
            }
         }
         AsyncDifferConfig config = new AsyncDifferConfig.Builder(diffCallback).setBackgroundThreadExecutor(diffExecutor).build();
         // AdapterListUpdateCallback sends the row changes from each diff straight to this
         // adapter.
         differ = new AsyncListDiffer(callback, config);
      } else {
         // With no diff callback the adapter falls back to the items list.
         differ = null;
      }

      this.asyncDiffer = differ;
      this.selectedIndex = -1;
      this.focusedIndex = -1;
   }

   /**
    * Selected or focused rows get the primary color and the selected view state; all other rows
    * get white text. The getClass calls only force a NullPointerException on null arguments.
    */
   public static void applyTextColors(View view, List textViews, boolean selected, boolean focused) {
      view.getClass();
      textViews.getClass();
      Context context = view.getContext();
      int color = context.getColor(R.color.primary);
      int white = context.getColor(android.R.color.white);
      if (!selected && !focused) {
         color = white;
      }

      Iterator iterator = textViews.iterator();

      while(iterator.hasNext()) {
         ((TextView)iterator.next()).setTextColor(color);
      }

      view.setSelected(selected || focused);
   }

   @Override
   public final int getItemCount() {
      AsyncListDiffer differ = this.asyncDiffer;
      int count;
      if (differ != null) {
         // With a differ the count comes from its current list, and the items field stays unused.
         count = differ.getCurrentList().size();
      } else {
         count = this.items.size();
      }

      return count;
   }

   public final Object getItem(int position) {
      AsyncListDiffer differ = this.asyncDiffer;
      if (differ != null) {
         // getClass rejects a null item with a NullPointerException.
         Object item = differ.getCurrentList().get(position);
         item.getClass();
         return item;
      }

      return this.items.get(position);
   }

   public final void setItems(List newItems) {
      AsyncListDiffer differ = this.asyncDiffer;
      if (differ != null) {
         // The copy keeps later changes to the caller's list out of the list the differ is
         // comparing.
         ArrayList newList = new ArrayList(newItems);
         differ.submitList(newList);
      } else {
         this.items.clear();
         this.items.addAll(newItems);
         this.notifyDataSetChanged();
      }
   }

   public final void notifyItemFocusChanged(int position) {
      // Out-of-range positions, including -1 for none, are ignored, so callers may pass stale or
      // empty indices.
      if (position >= 0 && position < this.getItemCount()) {
         this.notifyItemChanged(position, "FOCUS_CHANGE");
      }

   }

   public final void setFocusedIndex(int newFocusedIndex) {
      int oldFocusedIndex = this.focusedIndex;
      if (newFocusedIndex != oldFocusedIndex) {
         this.focusedIndex = newFocusedIndex;
         if (oldFocusedIndex >= 0 && oldFocusedIndex < this.getItemCount()) {
            this.notifyItemFocusChanged(oldFocusedIndex);
         }

         // When focus leaves the list, for example when it is set to -1, the selected row is
         // rebound instead.
         if (newFocusedIndex >= 0 && newFocusedIndex < this.getItemCount()) {
            this.notifyItemFocusChanged(newFocusedIndex);
         } else {
            oldFocusedIndex = this.selectedIndex;
            if (oldFocusedIndex >= 0) {
               this.notifyItemFocusChanged(oldFocusedIndex);
            }
         }
      }

   }

   public final void setSelectedIndex(int newIndex) {
      int prevIndex = this.selectedIndex;
      if (prevIndex != newIndex) {
         this.selectedIndex = newIndex;
         // Both calls are range-checked, so a move from -1 to 3 rebinds only row 3.
         this.notifyItemFocusChanged(prevIndex);
         this.notifyItemFocusChanged(newIndex);
      }

   }
}
