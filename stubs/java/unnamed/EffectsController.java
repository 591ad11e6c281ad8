package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for a library internal: androidx.fragment's SpecialEffectsController. Only the members that BackPressedDispatcher calls. */
public class EffectsController {
    public List<Object> pendingOperations = new ArrayList<>();

    public void startOperations(List<Object> operations) {
    }

    public void completeOperations(List<Object> operations) {
    }
}
