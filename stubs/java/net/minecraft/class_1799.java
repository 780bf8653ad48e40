// Stand-in for Minecraft's item stack (intermediary class_1799): item, count, name and components.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);

    private final class_1792 item;
    private final int count;
    public class_2561 name;
    public final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean method_7960() {
        return item == null || count <= 0;
    }

    public class_1792 method_7909() {
        return item;
    }

    public int method_7947() {
        return count;
    }

    public class_2561 method_7964() {
        if (name != null) {
            return name;
        }
        // With no custom name this gives the id's path as literal text, or "Air" when there is no
        // item, where Minecraft gives the item's translatable name.
        class_2960 id = item == null ? null : class_7923.field_41178.method_10221(item);
        return class_2561.method_43470(id == null ? "Air" : id.method_12832());
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<T> type) {
        return (T) components.get(type);
    }

    public boolean method_57826(class_9331<?> type) {
        return components.containsKey(type);
    }

    public <T> void method_57379(class_9331<T> type, T value) {
        components.put(type, value);
    }

    /** The component map; its text lists each component as "id=>value". */
    public Object method_57353() {
        StringBuilder out = new StringBuilder("{");
        components.forEach((type, value) -> out.append(out.length() > 1 ? ", " : "").append(type).append("=>").append(value));
        String text = out.append("}").toString();
        return new Object() {
            @Override
            public String toString() {
                return text;
            }
        };
    }
}
