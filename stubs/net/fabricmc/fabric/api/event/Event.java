// Stand-in for Fabric API's Event (Fabric is not served by any registry): the registered listeners, in order.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /**
     * Exposes the listener list; Fabric's Event offers an invoker() instead.
     */
    public List<T> listeners() {
        return listeners;
    }
}
