// Stand-in for Minecraft's Axis: rotations about the positive X, Y and Z axes.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis XP = radians -> new Quaternionf().rotateX(radians);
    Axis YP = radians -> new Quaternionf().rotateY(radians);
    Axis ZP = radians -> new Quaternionf().rotateZ(radians);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return this.rotation(degrees * (float) (Math.PI / 180.0));
    }
}
