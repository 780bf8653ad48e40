// Stand-in for Minecraft's chat formatting enum (intermediary class_124): the colours.
package net.minecraft;

public enum class_124 {
    field_1074(0x000000), field_1058(0x0000AA), field_1077(0x00AA00), field_1062(0x00AAAA),
    field_1079(0xAA0000), field_1064(0xAA00AA), field_1065(0xFFAA00), field_1080(0xAAAAAA),
    field_1063(0x555555), field_1078(0x5555FF), field_1060(0x55FF55), field_1075(0x55FFFF),
    field_1061(0xFF5555), field_1076(0xFF55FF), field_1054(0xFFFF55), field_1068(0xFFFFFF);

    public final int rgb;

    class_124(int rgb) {
        this.rgb = rgb;
    }

    /** Strips "§x" codes from a string. */
    public static String method_539(String text) {
        return text == null ? null : text.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
    }
}
