// Stand-in for Minecraft's Camera: a fixed camera that copies its position into a render state.
package net.minecraft.client;

import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Quaternionf;
import org.joml.Vector3d;

public class Camera {
    private final Vector3d position = new Vector3d();
    private final Quaternionf rotation = new Quaternionf();

    public void extractRenderState(CameraRenderState state, float partialTicks) {
        state.pos.set(this.position);
        state.orientation.set(this.rotation);
    }
}
