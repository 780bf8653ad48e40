// Stand-in for Minecraft's NBT compound (intermediary class_2487): a map of named values.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2487 {
    public final Map<String, Object> values = new LinkedHashMap<>();

    public boolean method_10577(String key) {
        // Only a stored Boolean true reads as true here, while Minecraft stores booleans as bytes
        // and reads any non-zero byte as true.
        return Boolean.TRUE.equals(values.get(key));
    }

    public void method_10556(String key, boolean value) {
        values.put(key, value);
    }

    public boolean method_10545(String key) {
        return values.containsKey(key);
    }

    public boolean method_33133() {
        return values.isEmpty();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
