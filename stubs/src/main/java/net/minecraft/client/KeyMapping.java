// Stand-in for Minecraft's KeyMapping: a named key that the keyboard sets down or up.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final Map<Integer, KeyMapping> MAP = new HashMap<>();

    private final String name;
    private boolean isDown;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        MAP.put(keyCode, this);
    }

    /**
     * The keyboard's part: a key code goes down or up.
     */
    public static void set(int keyCode, boolean down) {
        KeyMapping mapping = MAP.get(keyCode);
        if (mapping != null) {
            mapping.isDown = down;
        }
    }

    public String getName() {
        return this.name;
    }

    public boolean isDown() {
        return this.isDown;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
