package velvirio.fabric.client;

import net.fabricmc.api.ClientModInitializer;

/**
 * Sets up the client side: the key mappings.
 */
public final class PuppiesClientFabric implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // The keys test expects three key mappings once this has run.
        PuppiesKeybindsFabric.init();
    }
}
