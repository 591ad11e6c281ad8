package unnamed;

import java.lang.reflect.Method;

/** Stand-in for a library internal: core's ActivityRecreator (its reflected performStopActivity methods; none here). Only the members that TaskRunnable calls. */
public class ActivityRecreator {
    public static Method stopWithReasonMethod;
    public static Method stopMethod;
}
