package im.crisp.client.ui.support;

import java.lang.ref.WeakReference;

/**
 * A weak reference to a listener that equals another one holding the same listener, so a list
 * can find and remove it by a new reference.
 */
public final class ListenerRef<T> extends WeakReference<T> {
    public ListenerRef(T referent) {
        super(referent);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListenerRef && ((ListenerRef<?>) o).get() == get();
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(get());
    }
}
