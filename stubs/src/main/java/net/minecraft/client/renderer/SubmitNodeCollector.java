// Stand-in for Minecraft's SubmitNodeCollector: takes an entity's render state at a pose.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

import org.joml.Matrix4f;

@FunctionalInterface
public interface SubmitNodeCollector {
    void submit(EntityRenderState state, Matrix4f pose);
}
