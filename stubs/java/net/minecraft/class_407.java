// Stand-in for Minecraft's link confirmation screen (intermediary class_407): shows the link and
// goes back to its parent; opening a browser is left to a real game.
package net.minecraft;

public class class_407 extends class_437 {
    private final class_437 parent;
    public final String url;

    private class_407(class_437 parent, String url) {
        super(class_2561.method_43470("Open link?"));
        this.parent = parent;
        this.url = url;
    }

    public static void method_49623(class_437 parent, String url) {
        class_310.method_1551().method_1507(new class_407(parent, url));
    }

    @Override
    protected void method_25426() {
        // Only Copy and Cancel exist here, while Minecraft's screen also has a button that opens
        // the link.
        method_37063(class_4185.method_46430(class_2561.method_43470("Copy"), button -> field_22787.field_1774.method_1455(url))
                .method_46434(field_22789 / 2 - 155, field_22790 / 2 + 10, 100, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), button -> field_22787.method_1507(parent))
                .method_46434(field_22789 / 2 + 55, field_22790 / 2 + 10, 100, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, field_22785, field_22789 / 2, field_22790 / 2 - 30, 0xFFFFFF);
        context.method_25300(field_22793, url, field_22789 / 2, field_22790 / 2 - 15, 0xA0A0FF);
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
