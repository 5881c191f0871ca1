/*
 * Hooks the HUD so that, while BabyCarryState reports the offhand as the carry hand and the real
 * offhand slot is empty, the virtual offhand item icon is suppressed and a small live model of the
 * carried entity is drawn in that slot instead. The hide hook runs at the head of every slot draw
 * and cancels only for the slot at the computed offhand coordinates whose stack matches the
 * virtual item. The render hook runs after the hotbar is drawn and uses the same slot-position
 * helpers, so the model lands exactly where the icon was skipped. A static flag turns the preview
 * off after any render failure.
 */
package velvirio.mixin.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velvirio.client.state.BabyCarryState;

@Mixin(Hud.class)
public abstract class GuiOffhandVirtualItemMixin {
    /**
     * Static and never reset in this class, so once set it stays true for every HUD instance.
     */
    private static boolean velviRio$previewDisabled = false;

    @Shadow
    @Final
    private Minecraft minecraft;

    @Inject(method = "extractSlot", at = @At("HEAD"), cancellable = true)
    private void velviRio$hideVirtualOffhandItemIcon(
            GuiGraphicsExtractor graphics,
            int x,
            int y,
            DeltaTracker deltaTracker,
            Player player,
            ItemStack stack,
            int seed,
            CallbackInfo ci
    ) {
        // Only the local player's hotbar is affected; slots drawn for any other Player render
        // normally.
        if (!(player instanceof LocalPlayer localPlayer)) {
            return;
        }

        if (BabyCarryState.getActiveHand() != InteractionHand.OFF_HAND) {
            return;
        }

        // A real offhand item takes precedence: the icon is only hidden while the actual offhand
        // slot is empty.
        if (!localPlayer.getInventory().getItem(Inventory.SLOT_OFFHAND).isEmpty()) {
            return;
        }

        // extractSlot draws every hotbar slot, so this position check is what limits cancellation
        // to the offhand slot; main-hotbar slots holding an equal stack are untouched.
        if (!isOffhandSlot(graphics, localPlayer, x, y)) {
            return;
        }

        ItemStack virtual = BabyCarryState.getVirtualOffhandItem(this.minecraft, localPlayer);
        // Cancels only when the stack being drawn equals the virtual item in both item and
        // components, so any other stack in that slot still renders.
        if (virtual.isEmpty() || !ItemStack.isSameItemSameComponents(stack, virtual)) {
            return;
        }

        ci.cancel();
    }

    @Inject(method = "extractItemHotbar", at = @At("TAIL"))
    private void velviRio$renderVirtualOffhandBabyModel(
            GuiGraphicsExtractor graphics,
            DeltaTracker deltaTracker,
            CallbackInfo ci
    ) {
        if (velviRio$previewDisabled) {
            return;
        }

        LocalPlayer localPlayer = this.minecraft.player;
        if (localPlayer == null) {
            return;
        }

        if (BabyCarryState.getActiveHand() != InteractionHand.OFF_HAND) {
            return;
        }

        if (!localPlayer.getInventory().getItem(Inventory.SLOT_OFFHAND).isEmpty()) {
            return;
        }

        Entity target = BabyCarryState.getRenderTarget(this.minecraft, localPlayer, InteractionHand.OFF_HAND);
        // Only living entities get a preview, because the render helper takes a LivingEntity.
        if (!(target instanceof LivingEntity living)) {
            return;
        }

        int xSlot = this.getOffhandSlotX(graphics, localPlayer);
        int ySlot = this.getOffhandSlotY(graphics);
        // The slot's centre is passed as the mouse point below; since the drawing box is centred
        // on the same point, the model ends up facing straight ahead.
        float centerX = xSlot + 8.0F;
        float centerY = ySlot + 8.0F;

        // Visibility is cleared only for the draw and restored in finally, so the entity is left
        // invisible again however the draw ends.
        boolean wasInvisible = living.isInvisible();
        if (wasInvisible) {
            living.setInvisible(false);
        }

        try {
            // The box is the 16-pixel slot plus a one-pixel border on each side (18 by 18), and 12
            // is the model size passed through to graphics.entity.
            this.velviRio$extractEntityInHotbar(
                    graphics,
                    xSlot - 1,
                    ySlot - 1,
                    xSlot + 17,
                    ySlot + 17,
                    12,
                    centerX,
                    centerY,
                    living
            );
        } finally {
            if (wasInvisible) {
                living.setInvisible(true);
            }
        }
    }

    private boolean isOffhandSlot(GuiGraphicsExtractor graphics, LocalPlayer player, int x, int y) {
        return x == this.getOffhandSlotX(graphics, player) && y == this.getOffhandSlotY(graphics);
    }

    private int getOffhandSlotX(GuiGraphicsExtractor graphics, LocalPlayer player) {
        HumanoidArm offhandArm = player.getMainArm().getOpposite();
        // Worked example: with a scaled width of 427 the centre is 213, giving x = 213 - 91 - 26 =
        // 96 for a left offhand and 213 + 91 + 10 = 314 for a right one.
        int screenCenter = this.minecraft.getWindow().getGuiScaledWidth() / 2;
        return offhandArm == HumanoidArm.LEFT
                ? screenCenter - 91 - 26
                : screenCenter + 91 + 10;
    }

    private int getOffhandSlotY(GuiGraphicsExtractor graphics) {
        // Worked example: with a scaled height of 240 the slot's top edge is at y = 240 - 16 - 3 =
        // 221.
        return this.minecraft.getWindow().getGuiScaledHeight() - 16 - 3;
    }

    private void velviRio$extractEntityInHotbar(
            GuiGraphicsExtractor graphics,
            int x0,
            int y0,
            int x1,
            int y1,
            int size,
            float mouseX,
            float mouseY,
            LivingEntity living
    ) {
        try {
            EntityRenderDispatcher dispatcher = this.minecraft.getEntityRenderDispatcher();
            if (dispatcher == null || this.minecraft.gameRenderer == null) {
                return;
            }

            dispatcher.prepare(this.minecraft.gameRenderer.mainCamera(), living);

            EntityRenderState renderState = dispatcher.extractEntity(living, 1.0F);
            if (renderState == null) {
                return;
            }

            // Shadow pieces and outline colour are cleared so the HUD copy shows only the model
            // itself.
            renderState.shadowPieces.clear();
            renderState.outlineColor = 0;

            float centerX = (x0 + x1) / 2.0F;
            float centerY = (y0 + y1) / 2.0F;
            // With the mouse point at the box centre, as the caller passes it, both angles are
            // atan(0) = 0, so xRotation is the identity, rotation is just the half turn about Z,
            // and bodyRot, yRot and xRot become 180, 0 and 0.
            float xAngle = (float) Math.atan((centerX - mouseX) / 40.0F);
            float yAngle = (float) Math.atan((centerY - mouseY) / 40.0F);
            Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI);
            Quaternionf xRotation = new Quaternionf().rotateX(yAngle * 20.0F * ((float) Math.PI / 180.0F));
            rotation.mul(xRotation);

            if (renderState instanceof LivingEntityRenderState livingRenderState) {
                livingRenderState.bodyRot = 180.0F + xAngle * 20.0F;
                livingRenderState.yRot = xAngle * 20.0F;
                livingRenderState.xRot = livingRenderState.pose != Pose.FALL_FLYING ? -yAngle * 20.0F : 0.0F;
                // Dividing the box by scale and then setting scale to 1 expresses the box in
                // unscaled units; for example a box height of 0.5 at scale 0.5 becomes 1.0.
                livingRenderState.boundingBoxWidth /= livingRenderState.scale;
                livingRenderState.boundingBoxHeight /= livingRenderState.scale;
                livingRenderState.scale = 1.0F;
            }

            // The translation is half the adjusted box height, which is 0.5 for the 1.0 height in
            // the example above.
            Vector3f translation = new Vector3f(0.0F, renderState.boundingBoxHeight / 2.0F, 0.0F);
            graphics.entity(renderState, size, translation, rotation, xRotation, x0, y0, x1, y1);
        } catch (Throwable ignored) {
            // Any rendering failure turns the preview off for the rest of the session.
            velviRio$previewDisabled = true;
        }
    }
}
