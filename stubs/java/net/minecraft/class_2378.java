// Stand-in for Minecraft's registry (intermediary class_2378): ids to values and back.
package net.minecraft;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class class_2378<T> {
    private final Map<class_2960, T> byId = new HashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();

    /**
     * A repeated id silently replaces its value here, while Minecraft's registry refuses duplicate
     * ids.
     */
    public <V extends T> V register(class_2960 id, V value) {
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    public class_2960 method_10221(T value) {
        return ids.get(value);
    }

    public T method_10223(class_2960 id) {
        return byId.get(id);
    }
}
