package unnamed;

/**
 * Single-method callback that receives a ComponentActivityLike as its result.
 */
public interface ResultCallback {
    void onResult(ComponentActivityLike result);
}
