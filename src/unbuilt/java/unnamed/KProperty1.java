/*
 * getDelegate takes the receiver whose property delegate is wanted.
 */
package unnamed;

/**
 * Adds delegate and getter access to KProperty and OnCloseAction.
 */
public interface KProperty1 extends KProperty, OnCloseAction {
    Object getDelegate(Object receiver);

    ValueGetter getGetter();
}
