// Stand-in for Minecraft's Screen: any open menu.
package net.minecraft.client.gui.screens;

public class Screen {
}
