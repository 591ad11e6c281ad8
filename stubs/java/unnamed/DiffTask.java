package unnamed;

import java.util.List;

/** Stand-in for a library internal: recyclerview AsyncListDiffer's background diff task (AsyncListDiffer constructs it; no diff is computed here). Only the members that TaskRunnable and AsyncListDiffer call. */
public class DiffTask implements Runnable {
    public AsyncListDiffer differ;
    public List newList;
    public int generation;
    public Runnable commitCallback;

    public DiffTask(AsyncListDiffer differ, List oldList, List newList, int generation, Runnable commitCallback) {
        this.differ = differ;
        this.newList = newList;
        this.generation = generation;
        this.commitCallback = commitCallback;
    }

    @Override
    public void run() {
    }
}
