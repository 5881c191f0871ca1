// Stand-in for Minecraft's EntityRenderDispatcher: builds render states from entities and submits
// them at the current pose.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class EntityRenderDispatcher {
    private static final int FULL_BRIGHT = 0xF000F0;

    /**
     * The game aims its renderers with the camera here; the stand-in draws nothing, so it has no use
     * for it.
     */
    public void prepare(Camera camera, Entity crosshairPickEntity) {
    }

    /**
     * partialTicks is ignored here, whereas the game uses it to interpolate positions and
     * rotations between ticks.
     */
    public EntityRenderState extractEntity(Entity entity, float partialTicks) {
        EntityRenderState state = entity.getType().createRenderState();
        state.boundingBoxWidth = entity.getBbWidth();
        state.boundingBoxHeight = entity.getBbHeight();
        state.isInvisible = entity.isInvisible();
        state.nameTag = entity.getCustomName();
        // A fixed full-bright value here, whereas the game reads light coords from the level at
        // the entity's position.
        state.lightCoords = FULL_BRIGHT;
        state.shadowRadius = entity.getBbWidth() / 2.0F;
        state.shadowPieces.add(new EntityRenderState.ShadowPiece(state.shadowRadius));
        if (entity instanceof LivingEntity living && state instanceof LivingEntityRenderState livingState) {
            livingState.bodyRot = living.yBodyRot;
            livingState.yRot = Mth.wrapDegrees(living.yHeadRot - living.yBodyRot);
            livingState.xRot = living.getXRot();
            livingState.scale = living.getScale();
            livingState.isInvisibleToPlayer = living.isInvisible();
        }
        return state;
    }

    public void submit(EntityRenderState state, CameraRenderState cameraState, double x, double y, double z, PoseStack poseStack, SubmitNodeCollector collector) {
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        collector.submit(state, poseStack.pose());
        poseStack.popPose();
    }
}
