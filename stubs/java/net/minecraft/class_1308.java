// Stand-in for Minecraft's mob entity (intermediary class_1308): the AI-disabled flag.
package net.minecraft;

public class class_1308 extends class_1309 {
    public boolean aiDisabled;

    public class_1308(class_1299<?> type) {
        super(type);
    }

    public boolean method_5987() {
        return aiDisabled;
    }
}
