// Stand-in for Minecraft's EntityType: an id, a size, and the render state its renderer uses.
package net.minecraft.world.entity;

import java.util.function.Supplier;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.entity.state.WolfRenderState;
import net.minecraft.resources.Identifier;

public final class EntityType {
    public static final EntityType ITEM = new EntityType("item", 0.25F, 0.25F, EntityRenderState::new);
    public static final EntityType PLAYER = new EntityType("player", 0.6F, 1.8F, LivingEntityRenderState::new);
    public static final EntityType WOLF = new EntityType("wolf", 0.6F, 0.85F, WolfRenderState::new);

    private final Identifier key;
    private final float width;
    private final float height;
    private final Supplier<EntityRenderState> renderState;

    private EntityType(String path, float width, float height, Supplier<EntityRenderState> renderState) {
        this.key = Identifier.fromNamespaceAndPath("minecraft", path);
        this.width = width;
        this.height = height;
        this.renderState = renderState;
    }

    public static Identifier getKey(EntityType type) {
        return type.key;
    }

    public float getWidth() {
        return this.width;
    }

    public float getHeight() {
        return this.height;
    }

    /**
     * Minecraft's EntityType has no such method; there each entity renderer makes its own render
     * state.
     */
    public EntityRenderState createRenderState() {
        return this.renderState.get();
    }
}
