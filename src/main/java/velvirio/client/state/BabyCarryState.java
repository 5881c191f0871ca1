package velvirio.client.state;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;

import org.jetbrains.annotations.Nullable;

/**
 * The carried baby is the player's first passenger that is a baby living entity. It is carried in
 * the main hand when that hand is empty, else in the offhand.
 */
public final class BabyCarryState {
    private BabyCarryState() {
    }

    /**
     * The carry hand of the client's own player, or null when it carries nothing.
     */
    @Nullable
    public static InteractionHand getActiveHand() {
        Minecraft client = Minecraft.getInstance();
        // getCarryHand treats a null player as carrying nothing, so this gives null when there is
        // no player either.
        return client == null ? null : getCarryHand(client.player);
    }

    /**
     * The carried baby when the hand is the carry hand, else null.
     */
    @Nullable
    public static Entity getRenderTarget(Minecraft client, @Nullable Player player, @Nullable InteractionHand hand) {
        LivingEntity baby = getCarriedBaby(player);
        return baby != null && hand == getCarryHand(player) ? baby : null;
    }

    /**
     * The baby's spawn egg while it is carried in the offhand and the real offhand slot is
     * empty; else empty. The inventory is read directly, because getOffhandItem itself
     * returns this item.
     */
    public static ItemStack getVirtualOffhandItem(Minecraft client, @Nullable Player player) {
        // getCarryHand gives OFF_HAND only when a baby is carried, so player is not null here and
        // getCarriedBaby below is not null.
        if (getCarryHand(player) != InteractionHand.OFF_HAND || !player.getInventory().getItem(Inventory.SLOT_OFFHAND).isEmpty()) {
            return ItemStack.EMPTY;
        }
        // byId may give null for a baby type that has no spawn egg; then there is no virtual item.
        SpawnEggItem egg = SpawnEggItem.byId(getCarriedBaby(player).getType());
        return egg == null ? ItemStack.EMPTY : new ItemStack(egg);
    }

    public static boolean shouldHideOffhandVirtualInFirstPerson(Minecraft client, @Nullable Player player) {
        // Hidden only in first person. In third person the same virtual item stays visible.
        return client.options.getCameraType().isFirstPerson() && !getVirtualOffhandItem(client, player).isEmpty();
    }

    /**
     * The carried baby's entity type id for the carry hand, else null.
     */
    @Nullable
    public static Identifier getTuningIdForHand(@Nullable Player player, @Nullable InteractionHand hand) {
        LivingEntity baby = getCarriedBaby(player);
        return baby != null && hand == getCarryHand(player) ? EntityType.getKey(baby.getType()) : null;
    }

    /**
     * The first match in getPassengers order wins. Non-living passengers and grown ones are
     * skipped, whatever their position.
     */
    @Nullable
    private static LivingEntity getCarriedBaby(@Nullable Player player) {
        if (player == null) {
            return null;
        }
        for (Entity passenger : player.getPassengers()) {
            if (passenger instanceof LivingEntity living && living.isBaby()) {
                return living;
            }
        }
        return null;
    }

    /**
     * Every call scans the passengers again, so the hand follows the current riders and main hand
     * from frame to frame.
     */
    @Nullable
    private static InteractionHand getCarryHand(@Nullable Player player) {
        if (getCarriedBaby(player) == null) {
            return null;
        }
        // Only the main hand decides. A filled main hand moves the baby to the offhand even when
        // the offhand holds an item; the virtual item is then empty.
        return player.getMainHandItem().isEmpty() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
    }
}
