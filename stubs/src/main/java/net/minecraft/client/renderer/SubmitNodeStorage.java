// Stand-in for Minecraft's SubmitNodeStorage: records what is submitted, with a copy of its pose.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

import org.joml.Matrix4f;

public class SubmitNodeStorage implements SubmitNodeCollector {
    public final List<Submit> submits = new ArrayList<>();

    @Override
    public void submit(EntityRenderState state, Matrix4f pose) {
        this.submits.add(new Submit(state, new Matrix4f(pose)));
    }

    public record Submit(EntityRenderState state, Matrix4f pose) {
    }
}
