/*
 * Keeps the current list for a list view and, on each submitList call, reports how it changed to a
 * ListUpdateCallback and to registered listeners. Replacing a list with null, or filling an empty
 * differ, is reported directly as one removal or insertion range. Swapping one non-null list for
 * another hands a DiffTask to the worker executor, tagged with a generation number. readOnlyList
 * mirrors list as an unmodifiable view, and listeners are given both the previous and the current
 * readOnlyList.
 */
package unnamed;

import androidx.recyclerview.widget.ListUpdateCallback;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public final class AsyncListDiffer {
   public static final DiffConfig defaultConfig = new DiffConfig(1);
   public final ListUpdateCallback callback;
   public final DiffConfig diffCallback;
   public List list;
   /**
    * Counts submitList calls; each call stores its number here, even when the list is unchanged,
    * and the background path passes that number to DiffTask.
    */
   public int maxScheduledGeneration;
   public final CopyOnWriteArrayList<ListenerHolder> listeners = new CopyOnWriteArrayList<>();
   public List readOnlyList = Collections.EMPTY_LIST;
   public final Frame workerExecutor;

   public AsyncListDiffer(ListUpdateCallback listUpdateCallback, Frame executorHolder) {
      this.callback = listUpdateCallback;
      this.workerExecutor = executorHolder;
      this.diffCallback = defaultConfig;
   }

   /**
    * Callers must update readOnlyList before calling, because each listener reads it as the new
    * list; commitCallback, if given, runs after all listeners.
    */
   public final void notifyListeners(List previousList, Runnable commitCallback) {
      for (ListenerHolder listenerHolder : this.listeners) {
         List currentList = this.readOnlyList;
         listenerHolder.listener.onListChanged(previousList, currentList);
      }

      if (commitCallback != null) {
         commitCallback.run();
      }

   }

   public final void submitList(List newList, Runnable commitCallback) {
      // Example: after two earlier submissions the counter is 2, so this call takes generation 3.
      int generation = this.maxScheduledGeneration + 1;
      this.maxScheduledGeneration = generation;
      List oldList = this.list;
      // The same reference, including both lists being null, leaves nothing to diff, so only the
      // commit callback runs; without a callback the call does nothing more.
      if (newList == oldList) {
         if (commitCallback != null) {
            commitCallback.run();
            return;
         }
      } else {
         List previousList = this.readOnlyList;
         ListUpdateCallback updateCallback = this.callback;
         int count;
         // oldList is non-null here because equal references were handled above. Example: clearing
         // a list of 5 items reports onRemoved(0, 5).
         if (newList == null) {
            count = oldList.size();
            this.list = null;
            this.readOnlyList = Collections.EMPTY_LIST;
            updateCallback.onRemoved(0, count);
            this.notifyListeners(previousList, commitCallback);
         } else if (oldList == null) {
            this.list = newList;
            this.readOnlyList = Collections.unmodifiableList(newList);
            updateCallback.onInserted(0, newList.size());
            this.notifyListeners(previousList, commitCallback);
         } else {
            // both lists are non-null: compute the diff in the background
            Frame executorHolder = this.workerExecutor;
            ((Executor) executorHolder.first).execute(new DiffTask(this, oldList, newList, generation, commitCallback));
         }
      }

   }
}
