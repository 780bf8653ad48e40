// Stand-in for Minecraft's play network handler (intermediary class_634): the tab list.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class class_634 {
    public final List<class_640> playerList = new ArrayList<>();

    public Collection<class_640> method_2880() {
        return playerList;
    }
}
