// Stand-in for Minecraft's Window: only its GUI-scaled size.
package com.mojang.blaze3d.platform;

public class Window {
    /**
     * Fixed here; Minecraft's Window recomputes these on GUI rescale.
     */
    private final int guiScaledWidth;
    private final int guiScaledHeight;

    public Window(int guiScaledWidth, int guiScaledHeight) {
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    public int getGuiScaledWidth() {
        return this.guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return this.guiScaledHeight;
    }
}
