// Stand-in for Minecraft's Entity: id, type, size, visibility, name and passengers.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public class Entity {
    private static int nextId;

    private final int id = ++nextId;
    private final EntityType type;
    private final List<Entity> passengers = new ArrayList<>();
    private boolean invisible;
    @Nullable
    private Component customName;
    private float xRot;

    public Entity(EntityType type) {
        this.type = type;
    }

    public int getId() {
        return this.id;
    }

    public EntityType getType() {
        return this.type;
    }

    public float getBbWidth() {
        return this.type.getWidth();
    }

    public float getBbHeight() {
        return this.type.getHeight();
    }

    public boolean isInvisible() {
        return this.invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    @Nullable
    public Component getCustomName() {
        return this.customName;
    }

    public void setCustomName(@Nullable Component customName) {
        this.customName = customName;
    }

    public float getXRot() {
        return this.xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public List<Entity> getPassengers() {
        return Collections.unmodifiableList(this.passengers);
    }

    /**
     * Minecraft may refuse here and return false, and it also records the vehicle on the rider;
     * this always adds the rider and returns true.
     */
    public boolean startRiding(Entity vehicle) {
        vehicle.passengers.add(this);
        return true;
    }
}
