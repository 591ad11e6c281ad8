package unnamed;

import java.util.List;

/** Stand-in for a library internal: recyclerview AsyncListDiffer's holder of a list listener (only what the merged AsyncListDiffer copy calls). */
public class ListenerHolder {
    public Listener listener;

    public interface Listener {
        void onListChanged(List previousList, List currentList);
    }
}
