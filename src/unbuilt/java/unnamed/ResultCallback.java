package unnamed;

/**
 * Single-method callback that receives a BaseActivity2 as its result.
 */
public interface ResultCallback {
    void onResult(BaseActivity2 result);
}
