package unnamed;

/** Stand-in for a library internal: recyclerview's DiffUtil.PostponedUpdate. Only the members that TaskRunnable calls. */
public class PostponedUpdate {
    public int position;

    /**
     * This keeps only currentPos, unlike DiffUtil's PostponedUpdate, which also keeps
     * posInOwnerList and removal.
     */
    public PostponedUpdate(int posInOwnerList, int currentPos, boolean removal) {
        this.position = currentPos;
    }
}
