/*
 * Wraps a KType, forwarding its classifier, arguments and nullability unchanged, and redefines
 * equality around the underlying Java class.
 */
package unnamed

import kotlin.reflect.KClass
import kotlin.reflect.KClassifier
import kotlin.reflect.KType
import kotlin.reflect.KTypeProjection

class KTypeWrapper constructor(val delegate: KType) : KType {
    override val classifier: KClassifier? get() = delegate.classifier

    override val arguments: List<KTypeProjection> get() = delegate.arguments

    override val isMarkedNullable: Boolean get() = delegate.isMarkedNullable

    override fun equals(other: Any?): Boolean {
        // Equality needs the other object to be a KTypeWrapper with an equal delegate whose
        // classifier is a KClass with the same Java class as this one's. Any other case returns
        // false.
        if (other == null) return false
        val otherDelegate = (other as? KTypeWrapper)?.delegate
        if (delegate != otherDelegate) return false
        val classifier = delegate.classifier
        if (classifier is KClass<*>) {
            val otherClassifier = (other as? KType)?.classifier
            if (otherClassifier is KClass<*>)
                return classifier.java == otherClassifier.java
        }
        return false
    }

    /**
     * Hashing the delegate matches equals, which always requires equal delegates.
     */
    override fun hashCode(): Int = delegate.hashCode()

    override fun toString(): String = "KTypeWrapper: $delegate"
}
