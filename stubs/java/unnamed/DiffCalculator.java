package unnamed;

import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;

/** Stand-in for a library internal: recyclerview's DiffUtil.DiffResult (its fields and findPostponedUpdate). Only the members that TaskRunnable calls. */
public class DiffCalculator {
    public int[] oldItemStatuses;
    public int[] newItemStatuses;
    public ArrayList diagonals = new ArrayList();
    public int oldListSize;
    public int newListSize;
    public DiffUtil.Callback moveDetector;

    /**
     * This is always null and removes nothing, unlike DiffUtil, which finds and removes a matching
     * update.
     */
    public static PostponedUpdate findPostponedUpdate(ArrayDeque postponedUpdates, int position, boolean removal) {
        return null;
    }
}
