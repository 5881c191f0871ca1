// Stand-in for Minecraft's Items: the items the mod and its example use.
package net.minecraft.world.item;

import net.minecraft.world.entity.EntityType;

public final class Items {
    public static final Item STICK = new Item();
    public static final SpawnEggItem WOLF_SPAWN_EGG = new SpawnEggItem(EntityType.WOLF);

    private Items() {
    }
}
