// Stand-in for Minecraft's PoseStack: a stack of JOML matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    /**
     * Keeps position matrices only; Minecraft's PoseStack also updates a normal matrix on mulPose
     * and scale.
     */
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public PoseStack() {
        this.stack.push(new Matrix4f());
    }

    public void pushPose() {
        this.stack.push(new Matrix4f(this.stack.peek()));
    }

    public void popPose() {
        this.stack.pop();
    }

    public boolean isEmpty() {
        return this.stack.size() == 1;
    }

    public Matrix4f pose() {
        return this.stack.peek();
    }

    public void translate(float x, float y, float z) {
        this.stack.peek().translate(x, y, z);
    }

    public void translate(double x, double y, double z) {
        this.translate((float) x, (float) y, (float) z);
    }

    public void mulPose(Quaternionf rotation) {
        this.stack.peek().rotate(rotation);
    }

    public void scale(float x, float y, float z) {
        this.stack.peek().scale(x, y, z);
    }
}
