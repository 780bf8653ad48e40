// Stand-in for Minecraft's text style (intermediary class_2583): colour and hover event.
package net.minecraft;

/**
 * Keeps only colour and hover event, while Minecraft's style also carries bold, italic, click
 * event, font and insertion.
 */
public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null);

    private final class_5251 color;
    private final class_2568 hoverEvent;

    private class_2583(class_5251 color, class_2568 hoverEvent) {
        this.color = color;
        this.hoverEvent = hoverEvent;
    }

    public class_5251 method_10973() {
        return color;
    }

    public class_2568 method_10969() {
        return hoverEvent;
    }

    public class_2583 method_27703(class_5251 color) {
        return new class_2583(color, hoverEvent);
    }

    public class_2583 method_10949(class_2568 hoverEvent) {
        return new class_2583(color, hoverEvent);
    }

    public class_2583 method_27706(class_124 formatting) {
        return method_27703(class_5251.method_27717(formatting.rgb));
    }
}
