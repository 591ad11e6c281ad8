/*
 * Looks up Throwable's addSuppressed method by reflection once, when the object is first
 * initialized, and stores the result in addSuppressedMethod.
 */
package unnamed

import java.lang.reflect.Method

object ReflectThrowable {

    /**
     * Null when Throwable exposes no public addSuppressed taking one Throwable, so callers must
     * check before invoking it.
     */
    @JvmField
    val addSuppressedMethod: Method?

    init {
        val methods = Throwable::class.java.methods
        // Class.getMethods lists public methods, including inherited ones. find returns the first
        // match, or null if there is none.
        addSuppressedMethod = methods.find { method ->
            method.name == "addSuppressed" &&
                method.parameterTypes.size == 1 &&
                method.parameterTypes[0] == Throwable::class.java
        }
        methods.find { method -> method.name == "getSuppressed" }
    }
}
