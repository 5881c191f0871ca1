/*
 * Registers three key mappings under one shared controls category and polls them once per client
 * tick, sending a network payload to the server each time a key goes from released to pressed. The
 * per-key booleans remember the previous tick's state, so holding a key sends one payload rather
 * than one per tick. Those flags are cleared whenever there is no player or a screen is open, so a
 * key that is still held when play resumes counts as a fresh press.
 */
package velvirio.fabric.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

import velvirio.network.ThrowStickPayload;
import velvirio.network.WhistleCallPayload;

public final class PuppiesKeybindsFabric {
    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath("punchy_puppies", "controls")
    );

    private static KeyMapping throwStickKey;
    private static KeyMapping whistleNearestKey;
    private static KeyMapping whistleAllKey;

    /**
     * Previous-tick pressed state for each key, used for edge detection; only tick reads and
     * writes these.
     */
    private static boolean throwStickDown;
    private static boolean whistleNearestDown;
    private static boolean whistleAllDown;

    private PuppiesKeybindsFabric() {
    }

    public static void init() {
        throwStickKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.punchy_puppies.throw_stick",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_J,
                CATEGORY
        ));

        whistleNearestKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.punchy_puppies.whistle_nearest",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_U,
                CATEGORY
        ));

        whistleAllKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.punchy_puppies.whistle_all",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_O,
                CATEGORY
        ));

        // Polling is hooked only here, after all three keys are assigned, so tick never runs
        // before registration.
        ClientTickEvents.END_CLIENT_TICK.register(PuppiesKeybindsFabric::tick);
    }

    private static void tick(Minecraft client) {
        // Clearing the flags here means a key already held when the player appears sends its
        // payload on the first tick with a player.
        if (client == null || client.player == null) {
            throwStickDown = false;
            whistleNearestDown = false;
            whistleAllDown = false;
            return;
        }

        // While any screen is open the keys do nothing, and because the flags are reset, a key
        // held while the screen closes fires once on the next tick.
        if (client.gui.screen() != null) {
            throwStickDown = false;
            whistleNearestDown = false;
            whistleAllDown = false;
            return;
        }

        boolean throwNow = throwStickKey != null && throwStickKey.isDown();
        // The payload is sent only on the false-to-true transition: holding the key for 20 ticks
        // sends one ThrowStickPayload on the first tick and none on the other 19.
        if (throwNow && !throwStickDown) {
            ClientPlayNetworking.send(new ThrowStickPayload());
        }
        throwStickDown = throwNow;

        boolean whistleNearestNow = whistleNearestKey != null && whistleNearestKey.isDown();
        if (whistleNearestNow && !whistleNearestDown) {
            // The same payload type serves both whistle keys, with false here and true below; that
            // flag is the only difference between the two sends.
            ClientPlayNetworking.send(new WhistleCallPayload(false));
        }
        whistleNearestDown = whistleNearestNow;

        boolean whistleAllNow = whistleAllKey != null && whistleAllKey.isDown();
        if (whistleAllNow && !whistleAllDown) {
            ClientPlayNetworking.send(new WhistleCallPayload(true));
        }
        whistleAllDown = whistleAllNow;
    }
}
