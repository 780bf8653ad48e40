// Stand-in for Xaero's Minimap radar entity list: keeps the entities added.
package xaero.hud.minimap.radar.state;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_1297;

public class RadarList {
    public final List<class_1297> entities = new ArrayList<>();

    public boolean add(class_1297 entity) {
        return entities.add(entity);
    }
}
