// Stand-in for Minecraft's advancement list: the vanilla story advancements.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

public class ServerAdvancementManager {
    private final Map<Identifier, AdvancementHolder> advancements = new HashMap<>();

    /**
     * Only these story advancements exist, unlike Minecraft's full data-pack set.
     */
    ServerAdvancementManager() {
        for (String path : new String[]{"root", "mine_stone", "upgrade_tools", "smelt_iron", "obtain_armor",
                "lava_bucket", "iron_tools", "deflect_arrow", "form_obsidian", "mine_diamond", "enter_the_nether"}) {
            Identifier id = Identifier.withDefaultNamespace("story/" + path);
            advancements.put(id, new AdvancementHolder(id));
        }
    }

    public AdvancementHolder get(Identifier id) { return advancements.get(id); }
}
