// Stand-in for Minecraft's FelineRenderState.
package net.minecraft.client.renderer.entity.state;

public class FelineRenderState extends LivingEntityRenderState {
    public boolean isSitting;
    public boolean isCrouching;
    public boolean isSprinting;
    public float lieDownAmount;
    public float lieDownAmountTail;
    public float relaxStateOneAmount;
}
