// Stand-in for Minecraft 1.20.1: PoseStack.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A stack of transforms; push copies the top, pop drops it. */
public class PoseStack {
    /**
     * Keeps only the pose matrix; the game's PoseStack also keeps a normal matrix.
     */
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public PoseStack() {
        this.stack.push(new Matrix4f());
    }

    public void m_85836_() {
        this.stack.push(new Matrix4f(this.stack.peek()));
    }

    public void m_85849_() {
        this.stack.pop();
    }

    public void m_252880_(float x, float y, float z) {
        this.stack.peek().translate(x, y, z);
    }

    public void m_85841_(float x, float y, float z) {
        this.stack.peek().scale(x, y, z);
    }

    public void mulPose(Quaternionf rotation) {
        this.stack.peek().rotate(rotation);
    }

    /** The top transform applied to a point. */
    public Vector3f transform(float x, float y, float z) {
        return this.stack.peek().transformPosition(new Vector3f(x, y, z));
    }

    /** The top transform's scale along x. */
    public float scaleX() {
        return this.stack.peek().getScale(new Vector3f()).x;
    }
}
