package velvirio.mixin.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import velvirio.client.state.BabyCarryState;

/**
 * The game draws the offhand slot, and the offhand in first person, only for a non-empty offhand
 * item. While a baby is carried in an empty offhand, the local player reports the virtual offhand
 * item instead.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityOffhandVirtualItemMixin {
    /**
     * At RETURN the real offhand item is known. A virtual item replaces it only when the real one
     * is empty.
     */
    @Inject(method = "getOffhandItem", at = @At("RETURN"), cancellable = true)
    private void velviRio$returnVirtualOffhandItem(CallbackInfoReturnable<ItemStack> cir) {
        // Only the local player changes; every other living entity keeps its real offhand item.
        // getVirtualOffhandItem reads the inventory slot itself, so it does not re-enter this
        // hook.
        if ((Object) this instanceof LocalPlayer player && cir.getReturnValue().isEmpty()) {
            ItemStack virtual = BabyCarryState.getVirtualOffhandItem(Minecraft.getInstance(), player);
            if (!virtual.isEmpty()) {
                cir.setReturnValue(virtual);
            }
        }
    }
}
