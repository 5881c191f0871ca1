// Stand-in for Fabric API's KeyMappingHelper: keeps the keys that mods add to the game's controls.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    public static final List<KeyMapping> KEYS = new ArrayList<>();

    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        // Duplicates are kept here; Fabric throws.
        KEYS.add(keyMapping);
        return keyMapping;
    }
}
