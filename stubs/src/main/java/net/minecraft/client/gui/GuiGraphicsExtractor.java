// Stand-in for Minecraft's GuiGraphicsExtractor: records each GUI entity draw.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class GuiGraphicsExtractor {
    public final List<EntityDraw> entityDraws = new ArrayList<>();

    public void entity(EntityRenderState state, int size, Vector3f translation, Quaternionf rotation, Quaternionf xRotation, int x0, int y0, int x1, int y1) {
        this.entityDraws.add(new EntityDraw(state, size, translation, rotation, xRotation, x0, y0, x1, y1));
    }

    public record EntityDraw(EntityRenderState state, int size, Vector3f translation, Quaternionf rotation, Quaternionf xRotation, int x0, int y0, int x1, int y1) {
    }
}
