// Stand-in for Minecraft's SpawnEggItem: each egg is found by the entity type it spawns.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;

public class SpawnEggItem extends Item {
    private static final Map<EntityType, SpawnEggItem> BY_ID = new HashMap<>();

    public SpawnEggItem(EntityType type) {
        BY_ID.put(type, this);
    }

    @Nullable
    public static SpawnEggItem byId(@Nullable EntityType type) {
        // Items makes the eggs; reading it loads them all.
        Item loaded = Items.WOLF_SPAWN_EGG;
        return BY_ID.get(type);
    }
}
