// Stand-in for Minecraft's player inventory (intermediary class_1661).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_1661 {
    public final List<class_1799> field_7547 = new ArrayList<>(Collections.nCopies(36, class_1799.field_8037));
    public final List<class_1799> field_7544 = new ArrayList<>(List.of(class_1799.field_8037));
    public int field_7545;
}
