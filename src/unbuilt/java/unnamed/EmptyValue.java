package unnamed;

/**
 * Has no members of its own. It only supplies a DefaultHolder2 instance.
 */
public final class EmptyValue implements DefaultHolder2 {
}
