/*
 * Hooks the head of first-person arm-and-item submission at priority 2000, replacing the item in a
 * hand with a proxy render of the entity BabyCarryState reports as carried in that hand. It also
 * cancels drawing of the virtual offhand item in first person when BabyCarryState asks for it to
 * be hidden. The arm transform is applied inside a push/pop pair, so the pose stack is left as it
 * was found. The vanilla draw is cancelled only if the proxy render reports success; otherwise the
 * normal item is drawn.
 */
package velvirio.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velvirio.client.render.BabyCarryRenderer;
import velvirio.client.state.BabyCarryState;

@Mixin(value = ItemInHandRenderer.class, priority = 2000)
public abstract class ItemInHandRendererMixin {
    /**
     * Empty shadow body; Mixin binds calls to the target class's own private method.
     */
    @Shadow
    private void applyItemArmTransform(PoseStack poseStack, HumanoidArm arm, float equippedProgress) {
    }

    @Inject(
            method = "submitArmWithItem(Lnet/minecraft/client/player/AbstractClientPlayer;FFLnet/minecraft/world/InteractionHand;FLnet/minecraft/world/item/ItemStack;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;I)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void velviRio$renderCarriedBaby(
            AbstractClientPlayer player,
            float partialTicks,
            float pitch,
            InteractionHand hand,
            float swingProgress,
            ItemStack stack,
            float equippedProgress,
            PoseStack poseStack,
            SubmitNodeCollector buffer,
            int combinedLight,
            CallbackInfo ci
    ) {
        if (!(player instanceof LocalPlayer localPlayer)) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        Entity carried = BabyCarryState.getRenderTarget(client, localPlayer, hand);
        // Cancelling here does not return, so a carried entity in the offhand is still rendered as
        // a proxy during the same call.
        if (hand == InteractionHand.OFF_HAND && BabyCarryState.shouldHideOffhandVirtualInFirstPerson(client, localPlayer)) {
            ItemStack virtual = BabyCarryState.getVirtualOffhandItem(client, localPlayer);
            if (!virtual.isEmpty() && ItemStack.isSameItemSameComponents(stack, virtual)) {
                ci.cancel();
            }
        }

        if (carried == null) {
            return;
        }

        HumanoidArm arm = this.resolveArm(player, hand);
        poseStack.pushPose();
        // Passes 0 rather than the incoming equippedProgress, so the proxy's placement does not
        // vary with the hand's equip progress.
        this.applyItemArmTransform(poseStack, arm, 0.0F);

        boolean rendered = BabyCarryRenderer.renderProxy(
                carried,
                localPlayer,
                poseStack,
                buffer,
                combinedLight,
                partialTicks,
                arm
        );

        // The pop runs before the result is checked, so the stack stays balanced whether or not
        // the vanilla draw is cancelled.
        poseStack.popPose();

        if (rendered) {
            ci.cancel();
        }
    }

    private HumanoidArm resolveArm(AbstractClientPlayer player, InteractionHand hand) {
        HumanoidArm mainArm = player.getMainArm();
        if (hand == InteractionHand.MAIN_HAND) {
            return mainArm;
        }
        // The offhand is the opposite arm; for example, a right main arm gives LEFT.
        return mainArm == HumanoidArm.RIGHT ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
    }
}
