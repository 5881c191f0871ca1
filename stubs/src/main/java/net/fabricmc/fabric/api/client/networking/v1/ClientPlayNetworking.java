// Stand-in for Fabric API's ClientPlayNetworking: a payload goes through its registered codec into
// a buffer, and what the game's server decodes from it is kept in RECEIVED.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    public static final List<CustomPacketPayload> RECEIVED = new ArrayList<>();

    private ClientPlayNetworking() {
    }

    public static void send(CustomPacketPayload payload) {
        StreamCodec<ByteBuf, CustomPacketPayload> codec = PayloadTypeRegistry.playC2S().get(payload.type());
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered for play C2S");
        }
        // Needs no connection here; Fabric throws when not in game.
        ByteBuf buffer = Unpooled.buffer();
        codec.encode(buffer, payload);
        RECEIVED.add(codec.decode(buffer));
    }
}
