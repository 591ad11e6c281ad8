package unnamed;

/** Stand-in for a library internal: recyclerview's DiffUtil.Callback (its change payload). Only the members that TaskRunnable calls. */
public class MoveDetector {
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return null;
    }
}
