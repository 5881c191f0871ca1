// Stand-in for Minecraft's PandaRenderState.
package net.minecraft.client.renderer.entity.state;

public class PandaRenderState extends LivingEntityRenderState {
    public boolean isSitting;
    public float sitAmount;
    public boolean isEating;
    public boolean isScared;
    public float lieOnBackAmount;
    public float rollAmount;
    public float rollTime;
}
