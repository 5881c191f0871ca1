// Stand-in for Minecraft's Inventory: 36 main slots, 4 armour slots and the offhand at 40.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int SLOT_OFFHAND = 40;

    private final ItemStack[] items = new ItemStack[41];
    /**
     * Nothing sets it, so the main hand is always slot 0.
     */
    private int selected;

    public Inventory() {
        Arrays.fill(this.items, ItemStack.EMPTY);
    }

    public ItemStack getItem(int slot) {
        return this.items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        this.items[slot] = stack;
    }

    public ItemStack getSelectedItem() {
        return this.items[this.selected];
    }
}
