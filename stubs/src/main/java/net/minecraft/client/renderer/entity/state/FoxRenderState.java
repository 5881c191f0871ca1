// Stand-in for Minecraft's FoxRenderState.
package net.minecraft.client.renderer.entity.state;

public class FoxRenderState extends LivingEntityRenderState {
    public boolean isSitting;
    public boolean isSleeping;
    public boolean isCrouching;
    public boolean isFaceplanted;
    public boolean isPouncing;
    public float crouchAmount;
}
