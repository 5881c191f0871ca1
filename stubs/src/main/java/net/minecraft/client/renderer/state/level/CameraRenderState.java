// Stand-in for Minecraft's CameraRenderState.
package net.minecraft.client.renderer.state.level;

import org.joml.Quaternionf;
import org.joml.Vector3d;

public class CameraRenderState {
    public final Vector3d pos = new Vector3d();
    public final Quaternionf orientation = new Quaternionf();
}
