package unnamed;

import kotlin.jvm.functions.Function0;

/** Stand-in for a library internal: okhttp's TaskQueue scheduling. Only the members that MultiLambda calls. */
public class TaskScheduling {
    public static void schedule(Object taskQueue, String name, Function0<?> block) {
    }
}
