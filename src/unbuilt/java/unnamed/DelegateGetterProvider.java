package unnamed;

/**
 * Adds delegate and getter access to ValueProperty and OnCloseAction.
 */
public interface DelegateGetterProvider extends ValueProperty, OnCloseAction {
    Object getDelegate(Object receiver);

    ValueGetter getGetter();
}
