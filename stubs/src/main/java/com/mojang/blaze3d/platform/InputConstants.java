// Stand-in for Minecraft's InputConstants: the key codes the mod binds (GLFW's values).
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_J = 74;
    public static final int KEY_O = 79;
    public static final int KEY_U = 85;

    private InputConstants() {
    }

    public enum Type {
        KEYSYM
    }
}
