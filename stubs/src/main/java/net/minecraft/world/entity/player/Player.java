// Stand-in for Minecraft's Player: its hands read its inventory.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private HumanoidArm mainArm = HumanoidArm.RIGHT;

    protected Player() {
        super(EntityType.PLAYER);
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    public HumanoidArm getMainArm() {
        return this.mainArm;
    }

    public void setMainArm(HumanoidArm mainArm) {
        this.mainArm = mainArm;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND
                ? this.inventory.getSelectedItem()
                : this.inventory.getItem(Inventory.SLOT_OFFHAND);
    }
}
