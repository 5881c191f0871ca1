// Stand-in for Minecraft's LivingEntity: body and head yaw, age, and the items in its hands.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;

public class LivingEntity extends Entity {
    public float yBodyRot;
    public float yHeadRot;
    private boolean baby;

    public LivingEntity(EntityType type) {
        super(type);
    }

    public boolean isBaby() {
        return this.baby;
    }

    public void setBaby(boolean baby) {
        this.baby = baby;
    }

    /**
     * Babies are half size.
     */
    public float getScale() {
        return this.baby ? 0.5F : 1.0F;
    }

    @Override
    public float getBbWidth() {
        return super.getBbWidth() * this.getScale();
    }

    @Override
    public float getBbHeight() {
        return super.getBbHeight() * this.getScale();
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        // Always empty here; Minecraft reads the entity's equipment, and only Player overrides
        // this.
        return ItemStack.EMPTY;
    }

    public ItemStack getMainHandItem() {
        return this.getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return this.getItemBySlot(EquipmentSlot.OFFHAND);
    }
}
