/*
 * A base for mutable sets on java.util.AbstractSet; subclasses supply size and the iterator that
 * AbstractSet builds on.
 */
package unnamed

import java.util.AbstractSet

abstract class AbstractMutableSet<E>() : AbstractSet<E>(), MutableSet<E> {
  abstract override val size: Int

  /**
   * The int argument is ignored, so both constructors behave the same.
   */
  @Suppress("UNUSED_PARAMETER")
  constructor(variant: Int) : this()
}
