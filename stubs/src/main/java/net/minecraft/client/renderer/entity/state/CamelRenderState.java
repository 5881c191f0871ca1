// Stand-in for Minecraft's CamelRenderState.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.AnimationState;

public class CamelRenderState extends LivingEntityRenderState {
    public float jumpCooldown;
    public final AnimationState idleAnimationState = new AnimationState();
    public final AnimationState dashAnimationState = new AnimationState();
    public final AnimationState sitAnimationState = new AnimationState();
    public final AnimationState sitUpAnimationState = new AnimationState();
    public final AnimationState sitPoseAnimationState = new AnimationState();
}
