/*
 * Registers the two client-to-server payload types with their codecs when the mod initializes, so
 * the throw-stick and whistle requests can be encoded and sent to the server.
 */
package velvirio.fabric;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

import velvirio.network.ThrowStickPayload;
import velvirio.network.WhistleCallPayload;

/**
 * Registers the payloads that the client sends to the server.
 */
public final class PuppiesFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        PayloadTypeRegistry.playC2S().register(ThrowStickPayload.TYPE, ThrowStickPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(WhistleCallPayload.TYPE, WhistleCallPayload.CODEC);
    }
}
