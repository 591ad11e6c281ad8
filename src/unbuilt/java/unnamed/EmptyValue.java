package unnamed;

/**
 * Has no members of its own. It only supplies a DefaultValueHolder instance.
 */
public final class EmptyValue implements DefaultValueHolder {
}
