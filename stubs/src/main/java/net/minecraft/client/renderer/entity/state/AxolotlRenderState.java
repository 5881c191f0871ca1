// Stand-in for Minecraft's AxolotlRenderState.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.AnimationState;

public class AxolotlRenderState extends LivingEntityRenderState {
    public float movingFactor;
    public float inWaterFactor;
    public float onGroundFactor;
    public final AnimationState swimAnimation = new AnimationState();
    public final AnimationState walkAnimationState = new AnimationState();
    public final AnimationState walkUnderWaterAnimationState = new AnimationState();
    public final AnimationState idleUnderWaterAnimationState = new AnimationState();
    public final AnimationState idleUnderWaterOnGroundAnimationState = new AnimationState();
    public final AnimationState idleOnGroundAnimationState = new AnimationState();
}
